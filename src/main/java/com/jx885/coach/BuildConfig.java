package com.jx885.coach;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
}
