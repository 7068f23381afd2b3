package com.hw.common.event

/**
 * EventBus message: a key (see EventKey) and an optional payload.
 */
class EventMsg @JvmOverloads constructor(var key: String?, var obj: Any? = null) {
    override fun toString(): String {
        return "EventMsg(key=$key, obj=$obj)"
    }
}
