package com.renmevik.golden.sentence.loginAndVip.model

/**
 * Reply of login, register and password change: 200 is success, 1 an existing account; obj is the
 * user.
 */
class ApiModel {
    var code: Int = 0
    var msg: String = ""
    /**
     * A reply without obj leaves an empty User with every field unset.
     */
    var obj: User = User()
}
