package com.zenvafen.filepicker;

/**
 * memory config just for this app.
 */

public class MemoryConfig {
  //maximum heap size of the VM
  public static final int maxMemory = (int)Runtime.getRuntime().maxMemory();
  //cache's capacity
  public static final int cacheSize = maxMemory / 4;

  public static String otherGallerySource = "from other gallery";
}
