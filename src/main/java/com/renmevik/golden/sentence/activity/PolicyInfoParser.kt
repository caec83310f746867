/*
 * Parses an RxHttp response into a PolicyInfoModel for PrivacyActivity.
 */
package com.renmevik.golden.sentence.activity

import com.renmevik.golden.sentence.loginAndVip.model.PolicyInfoModel
import rxhttp.wrapper.parse.SimpleParser

class PolicyInfoParser : SimpleParser<PolicyInfoModel>()
