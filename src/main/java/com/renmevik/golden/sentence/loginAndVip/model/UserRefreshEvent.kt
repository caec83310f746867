/*
 * An empty class carrying no data, so only its type distinguishes it.
 */
package com.renmevik.golden.sentence.loginAndVip.model

class UserRefreshEvent
