package com.renmevik.golden.sentence.util

import com.renmevik.golden.sentence.App
import com.renmevik.golden.sentence.entity.CopywritingModel

/**
 * The sentences of each category, one a line in assets/copywriting/<title>.txt, served a page at a time.
 * A line may give the sentence's picture after a tab.
 */
object CopywritingDataUtil {

    const val PAGE_SIZE = 10

    /** Page pageIndex (from 0) of the category; empty once the category has no more. */
    @JvmStatic
    fun loadPage(title: String, pageIndex: Int): List<CopywritingModel> {
        // Blank lines are dropped before paging, so page 2 is the 21st to 30th sentence. The file
        // is read again for every page.
        return TextFileReader.getArrayText(App.getContext(), "copywriting/$title.txt")
            .drop(pageIndex * PAGE_SIZE)
            .take(PAGE_SIZE)
            .map { CopywritingModel().apply { content = it.substringBefore('\t'); pic = it.substringAfter('\t', "") } }
    }
}
