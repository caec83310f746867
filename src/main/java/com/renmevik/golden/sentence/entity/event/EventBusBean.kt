package com.renmevik.golden.sentence.entity.event

/**
 * An EventBus message told apart by its code; 10000 says the VIP retention screen closed.
 */
class EventBusBean(val code: Int)
