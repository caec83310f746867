// Stand-in for RxHttp's SimpleParser (not served): reads a reply's JSON into the type a subclass names, through Gson.
package rxhttp.wrapper.parse;

import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class SimpleParser<T> {
    private final Type type;

    /** For subclasses such as {@code class P : SimpleParser<Model>()}: the type comes from the superclass. */
    protected SimpleParser() {
        type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    public SimpleParser(Type type) {
        this.type = type;
    }

    /**
     * RxHttp's own onParse takes OkHttp's Response.
     */
    public T onParse(String body) throws IOException {
        T value = new Gson().fromJson(body, type);
        if (value == null) throw new IOException("empty reply");
        return value;
    }
}
