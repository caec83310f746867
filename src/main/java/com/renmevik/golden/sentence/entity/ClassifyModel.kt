/*
 * Pairs a drawable resource id with a category title and provides two fixed lists of these pairs.
 * The fragments route taps by comparing these titles with literal strings. A title changed here
 * must therefore also change there, or the tap falls through to the default path.
 */
package com.renmevik.golden.sentence.entity

import com.renmevik.golden.sentence.R

class ClassifyModel(
    val icon:Int,
    val title:String
){
    companion object{
        /**
         * Builds a new list of all 21 categories on each call, in display order;
         * ClassifyFragment's grid is filled from it.
         */
        fun load():ArrayList<ClassifyModel>{
            return arrayListOf(
                ClassifyModel(R.mipmap.shige, "诗歌"),
                ClassifyModel(R.mipmap.wenyi, "文艺"),
                ClassifyModel(R.mipmap.weimei, "唯美"),
                ClassifyModel(R.mipmap.shanggan, "伤感"),
                ClassifyModel(R.mipmap.duanxin, "短信"),
                ClassifyModel(R.mipmap.youqing, "友情"),
                ClassifyModel(R.mipmap.mgming, "名言"),
                ClassifyModel(R.mipmap.yingwen, "英文"),
                ClassifyModel(R.mipmap.mingren, "签名语录"),
                ClassifyModel(R.mipmap.py_orig, "朋友圈"),
                ClassifyModel(R.mipmap.wenzi, "句子大全"),
                ClassifyModel(R.mipmap.mingzhu, "国学"),
                ClassifyModel(R.mipmap.renwu, "人物专栏"),
                ClassifyModel(R.mipmap.aiqing, "爱情"),
                ClassifyModel(R.mipmap.rensheng, "人生"),
                ClassifyModel(R.mipmap.qinqing, "亲情"),
                ClassifyModel(R.mipmap.jiqi, "鸡汤"),
                ClassifyModel(R.mipmap.gqi, "励志"),
                ClassifyModel(R.mipmap.taici, "台词歌词"),
                ClassifyModel(R.mipmap.jiari, "节日祝福"),
                ClassifyModel(R.mipmap.qita, "其他"),

                )
        }

        /**
         * Builds a new four-entry list on each call; the titles match entries in load(), but each
         * one uses its own home_ icon.
         */
        fun loadHome():ArrayList<ClassifyModel>{
            return arrayListOf(
                ClassifyModel(R.mipmap.home_aiqing, "爱情"),
                ClassifyModel(R.mipmap.home_shanggan, "伤感"),
                ClassifyModel(R.mipmap.home_weimei, "唯美"),
                ClassifyModel(R.mipmap.home_taici, "台词歌词"),
            )
        }
    }
}
