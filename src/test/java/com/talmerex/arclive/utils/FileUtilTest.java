/*
 * Checks that FileUtil.getVideoThumb returns null, rather than throwing, when the metadata
 * retriever cannot open the path.
 */
package com.talmerex.arclive.utils;

import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class FileUtilTest {

  @Test
  public void thumbOfMissingFileIsNull() {
    String path = "/sdcard/none.mp4";
    // as the device's retriever does for a path it cannot open
    ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(path),
        new IllegalArgumentException(path + " does not exist"));
    // The shadow retriever is primed to throw for this exact data source, so the null shows the
    // exception was caught.
    assertNull(FileUtil.getVideoThumb(path));
  }
}
