package com.calrilia.betting;

/**
 * The race panel declares a field of this type but never makes one; nothing here is used.
 */
public class DelayBets {
}
