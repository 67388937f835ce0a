package com.dorlania.commons.graphics;

/**
 * One box of color space for MedianCut: the range [lower, upper] of its sorted 15-bit colors,
 * the number of pixels they cover, its split depth and the bounds of its red, green and blue
 * values.
 */
public class MedianCube {

  private int count;
  private int lower;
  private int upper;
  private int level;
  private int rmin, rmax;
  private int gmin, gmax;
  private int bmin, bmax;

  public int getCount() { return count; }

  public void setCount(int count) { this.count = count; }

  public int getLower() { return lower; }

  public void setLower(int lower) { this.lower = lower; }

  public int getUpper() { return upper; }

  public void setUpper(int upper) { this.upper = upper; }

  public int getLevel() { return level; }

  public void setLevel(int level) { this.level = level; }

  public void setRmin(int rmin) { this.rmin = rmin; }

  public void setRmax(int rmax) { this.rmax = rmax; }

  public void setGmin(int gmin) { this.gmin = gmin; }

  public void setGmax(int gmax) { this.gmax = gmax; }

  public void setBmin(int bmin) { this.bmin = bmin; }

  public void setBmax(int bmax) { this.bmax = bmax; }

  /**
   * The longest dimension of the cube: 0 for red, 1 for green, 2 for blue.
   */
  public int getLongestDimension() {
    // Each range is max minus min. A cube whose bounds were never set has all ranges 0 and returns
    // red.
    int lr = rmax - rmin;
    int lg = gmax - gmin;
    int lb = bmax - bmin;
    // Ties go to red first, then green. For example, r 2..10 and g 0..8 (both 8) with b 0..3
    // returns 0.
    if (lr >= lg && lr >= lb) return 0;
    if (lg >= lb) return 1;
    return 2;
  }
}
