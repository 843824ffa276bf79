package zph.graph.myapp;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
