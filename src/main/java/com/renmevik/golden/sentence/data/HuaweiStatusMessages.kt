package com.renmevik.golden.sentence.data

/** Settings of the customer-service lines that AboutUsActivity shows. */
object HuaweiStatusMessages {
    @JvmField
    var showCustomerService = true

    @JvmField
    var customerServiceQq = "800000000"
}
