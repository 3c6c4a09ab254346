/*
 * Three network-quality levels, in the order GREEN, YELLOW, RED.
 */
package com.talmerex.arclive.app;

/**
 * 网络状况
 */
public enum RateType {
    GREEN, YELLOW, RED
}
