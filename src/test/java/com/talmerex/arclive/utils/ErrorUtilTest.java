/*
 * Checks that ErrorUtil.getErrorMsg keeps the numeric code in its message, both for two codes that
 * share one text and for a code it does not know.
 */
package com.talmerex.arclive.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ErrorUtilTest {

  @Test
  public void sharedAndUnknownCodesKeepTheirCode() {
    assertEquals("内存不足，录制失败 code=40090", ErrorUtil.getErrorMsg(40090));
    assertEquals("内存不足，录制失败 code=40091", ErrorUtil.getErrorMsg(40091));
    assertEquals("未知错误 code=12345", ErrorUtil.getErrorMsg(12345));
  }
}
