package com.belribex.magical.entity;

/**
 * Data of a statistics answer; the callers read nothing from it.
 */
public class StatisticsResult {
}
