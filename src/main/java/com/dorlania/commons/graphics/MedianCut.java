package com.dorlania.commons.graphics;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferInt;
import java.awt.image.IndexColorModel;
import java.awt.image.WritableRaster;
import java.util.HashMap;

/**
 * Median-cut color quantizer. It builds a 15-bit color histogram, splits the colors present into
 * up to maxcubes boxes at pixel-count medians, then maps each color to its box's mean. Call
 * convert before getBufferedImage.
 */
public class MedianCut {

 // Fields of class MedianCut
  public static int HSIZE = 32768;       // Number of bins in histogram
  private int[] hist;                    // Histogram
  private int[] histPtr;
  private MedianCube[] cubeArray;
  private int[] pixels24;
  private int width;
  private int height;
  private IndexColorModel cm;
  private int n15BitColors;
  private HashMap<String,Object> timeInfo = new HashMap<String,Object>();
  private boolean isPaletteMode = true;
  private int maxcubes = 256;
  
  /** The BufferedImage used to construct the MedianCut Object */
  private BufferedImage inBufferedImage = null;
  
  /** Constructor, taking the BufferedImage, the desired number of colors
   * and whether an 8-bit palette image is to be created. In palette mode
   * the number of colors is limited to 256; otherwise the colors are
   * written back into the 32-bit input image.
   */
  public MedianCut(BufferedImage inBufferedImage, int maxCubes, boolean isPaletteMode) {
    init(inBufferedImage,maxCubes,isPaletteMode);
  }
  
  /** Constructor, taking the BufferedImage and the desired number of colors.
   * Note that, if the number of colors requested is less than or equal to
   * 256 than the BufferedImage will be created in 8-bit palette
   * mode and the resulting BufferedImage will have a palette with the
   * number of colors requested. If more than 256 color cubes are
   * requested then a BufferedImage will be created in 32-bit full color mode
   */
  public MedianCut(BufferedImage inBufferedImage, int maxCubes) {
    // More than 256 colors cannot fit an 8-bit palette, so such requests give full-color output.
    this(inBufferedImage,maxCubes,(maxCubes <= 256));
  }

  /** Constructor, taking the BufferedImage with default number of colors
   */
  public MedianCut(BufferedImage inBufferedImage) {
    this(inBufferedImage,256);
  }

  public void init(BufferedImage inBufferedImage, int maxCubes, boolean isPaletteMode) {

    // Start the timer
    long tStart = System.currentTimeMillis();

    // An 8-bit IndexColorModel holds at most 256 entries.
    if (isPaletteMode && maxCubes > 256) {
      this.maxcubes = 256;
    }
    else {
      this.maxcubes = maxCubes;
    }
    this.isPaletteMode = isPaletteMode;
    this.inBufferedImage = inBufferedImage;
    int width = inBufferedImage.getWidth();
    int height = inBufferedImage.getHeight();

    // Grab the pixel data
    int[] pixels24 = grabPixels(inBufferedImage);

    // Reduce to 15-bit color
    reduceTo15bitColor(pixels24,width,height);

    // Set the timer
    long tConstructor = System.currentTimeMillis() - tStart;
    timeInfo.put("tConstructor",tConstructor);
    return;
  }

  private void reduceTo15bitColor(int[] pixels24, int width, int height) {

    // DataBufferInt.getData returns the image's own array, so full-color output writes back into
    // these pixels.
    this.pixels24 = pixels24;
    this.width = width;
    this.height = height;

    // Set up histogram of 32K colors quantized to 15 bits

    // Allocate space for the histogram
    hist = new int[HSIZE];

    // Loop over all the pixels in the image incrementing the histogram values
    for (int i = 0; i < width*height; i++) {
        int iColor15 = getColor15(pixels24[i]);
        hist[iColor15]++;
    }

    // Build histPtr, an index array of pointers into the hist array
    histPtr = new int[HSIZE];
    int index = 0;
    for (int i = 0; i < HSIZE; i++) {
        int nOccurances = hist[i];
        if (nOccurances != 0) {
            // histPtr[0..n15BitColors-1] lists the colors present in ascending 15-bit order. The
            // rest of the array stays 0.
            histPtr[index] = i;
            index++;
        }
    }
    this.n15BitColors = index;
    return;
  }

  /**
   * Only images backed by a DataBufferInt work; other buffer types fail the cast with
   * ClassCastException.
   */
  private int[] grabPixels(BufferedImage inBufferedImage) {

    // Get image raster
    WritableRaster wRaster = inBufferedImage.getRaster();

    // Get data buffer
    DataBufferInt dataBuffer = (DataBufferInt) wRaster.getDataBuffer();

    // Grab the pixel data
    int[] pixels = dataBuffer.getData();
    return pixels;
  }

  /** Convert 24-bit integer color to 15-bit color */
  private int getColor15(int iColor24) {
      // Red goes to bits 0-4, green to bits 5-9 and blue to bits 10-14, keeping each channel's top
      // 5 bits; alpha is ignored. 0xFF8040 gives r 31, g 16, b 8, so the result is 31 + 16*32 +
      // 8*1024 = 8735.
      int r = (iColor24 & 0xF80000) >>  19;
      int g = (iColor24 & 0x00F800) >>  6;
      int b = (iColor24 & 0x0000F8) << 7;
      return r | g | b;
  }

  /** Return the red 8-bit integer component of a 15-bit color */
  private int red(int iColor15) {
      // The low 3 bits come back as 0, so channels run 0..248 in steps of 8. For 8735, red, green
      // and blue give 248, 128 and 64.
      return (iColor15 & 31) << 3;
  }

  /** Return the green 8-bit integer component of a 15-bit color */
  private int green(int iColor15) {
      return (iColor15 >> 2) & 248;
  }

  /** Return the blue 8-bit integer component of a 15-bit color */
  private int blue(int iColor15) {
      return (iColor15 >> 7) & 248;
  }

  public void convert() {
    // Start the timer
    long tStart = System.currentTimeMillis();

    // Set up for the pull out the quantization cubes
    MedianCube cube = new MedianCube();
    cubeArray = new MedianCube[maxcubes];
    cube.setCount(width*height);
    cube.setLower(0);
    cube.setUpper(n15BitColors - 1);
    cube.setLevel(0);

    // Shrink the cube
    shrink(cube);

    // Place the new cube in cube array
    cubeArray[0] = cube;

    //
    // Now pull out the color cubes
    //

    // Subdivide the color box of the picture iteratively,
    // accoring to color frequency of each color cube; until
    // maxcubes is reached.
    //
    int ncubes = 1; // Number of cubes already determined.

    while (ncubes < maxcubes) {

      // Find the first unsplit cube of least depth.

      // Set level to invalid value -> regard all cubes!
      int level = maxcubes-1;
      // No cube found yet
      int splitpos=-1;
      // Find first unsplit cube of minimum regard to level
      for (int k = 0; k < ncubes; k++) {
        // A one-color box cannot split. The strict < picks the shallowest box, lowest index on
        // ties, so splitting goes breadth-first. The start value maxcubes-1 exceeds any reachable
        // depth, since depth d takes d splits.
        if ((cubeArray[k].getLower() != cubeArray[k].getUpper())
           && (cubeArray[k].getLevel() < level)) {
           level = cubeArray[k].getLevel();
           splitpos = k;
        }
      }

      // Okay, if unsplit cube was not found, then ncubes
      // has reached its max !!!!
      if (splitpos == -1) break;

      // Split cube[splitpos] into 2

      cube = cubeArray[splitpos];
      // longdim: longest dimension of cube. (r=0,g=1,b=2)
      int longdim = cube.getLongestDimension();
      // Reorder the colors to get adjacent color cubes
      reorderColors(histPtr,cube);

      // The reorder before this sort and the restore after it must cover the same range with the
      // same longdim. The range ends up ordered by the longest channel, in the standard encoding.
      quickSort(histPtr, cube.getLower(),cube.getUpper());

      restoreColorOrder(histPtr, cube.getLower(),cube.getUpper(),longdim);

      // Find median point along cube
      // (median = half the points on each side)
      int nOccurances = 0;
      int i;
      // i stops at upper, so the upper half keeps at least one color. A box of two or more colors
      // has at least 2 pixels, so the loop runs at least once and the lower half gets a color too.
      // For counts 5,1,1 half is 3: A gets one color with 5 pixels, B gets two colors with 2.
      for(i = cube.getLower(); (i < cube.getUpper()) && (nOccurances < (cube.getCount()/2)); i++) {
        int iColor15 = histPtr[i];
        nOccurances += hist[iColor15];
      }

      int median = i;

      // Create cubeA (the lower side of cube):
      MedianCube cubeA = new MedianCube();
      cubeA.setLower(cube.getLower());
      cubeA.setUpper(median - 1);
      cubeA.setCount(nOccurances);
      cubeA.setLevel(cube.getLevel() + 1);

      // Shrink the cube
      shrink(cubeA);

      // Put the new cube onto the stack
      cubeArray[splitpos] =cubeA;

      //  Create cubeB (the upper side of cube):
      MedianCube cubeB = new MedianCube();
      cubeB.setLower(median);
      cubeB.setUpper(cube.getUpper());
      // The halves' counts sum to the parent's, and every box holds at least one pixel, so the
      // mean in makeInverseMap never divides by zero.
      cubeB.setCount(cube.getCount() - nOccurances);
      cubeB.setLevel(cube.getLevel() + 1);

      // Shrink the cube
      shrink(cubeB);

      // ncubes stays at or below maxcubes, the array length.
      cubeArray[ncubes++] = cubeB;
    }

    // Set step timer
    long tCubes = System.currentTimeMillis() - tStart;
    timeInfo.put("tCubes",tCubes);

    ///////////////////////////////////////////////////////////////////////////////////////
    // Find tabelcolors and count for each entry of least distance in the orginal picture.
    ///////////////////////////////////////////////////////////////////////////////////////

    // Start the timer
    tStart = System.currentTimeMillis();

    // Create a table for back conversion: 32K colors --> table index (0, ..., ncubes-1)
    makeInverseMap(ncubes);

    // Set timer
    long tCentroids = System.currentTimeMillis() - tStart;
    timeInfo.put("tCentroids",tCentroids);
    return;
  }

  private void shrink(MedianCube cube) {

    // Find the smallest box with which we can represent this cube. Do
    // this by recording the minimum and maximum RGB values of this cube.
    int rmin = 255;
    int rmax = 0;
    int gmin = 255;
    int gmax = 0;
    int bmin = 255;
    int bmax = 0;

    // Determine the min and max R G and B values in this cube
    for (int i = cube.getLower(); i <= cube.getUpper(); ++i) {
      int color15 = histPtr[i];
      int r = red(color15);
      int g = green(color15);
      int b = blue(color15);
      if (r > rmax) rmax = r;
      if (r < rmin) rmin = r;
      if (g > gmax) gmax = g;
      if (g < gmin) gmin = g;
      if (b > bmax) bmax = b;
      if (b < bmin) bmin = b;
    }

    cube.setRmin(rmin);
    cube.setRmax(rmax);
    cube.setGmin(gmin);
    cube.setGmax(gmax);
    cube.setBmin(bmin);
    cube.setBmax(bmax);
    return;
  }

  /**
   * Must run after the split loop and before getBufferedImage: it reads hist as pixel counts, then
   * overwrites it.
   */
  void makeInverseMap(int ncubes) {

    // ncubes is number of color-Table entries  =  number of cubes

    // Define and allocate color look up table
    byte[] rLUT = new byte[maxcubes];
    byte[] gLUT = new byte[maxcubes];
    byte[] bLUT = new byte[maxcubes];
    int[] iColorCentroid = new int[maxcubes];

    int colorCount = 0;
    int pixelCount = 0;

    // For each non-empty cube
    for (int k=0; k<=ncubes-1 ; k++) {

         MedianCube cube = cubeArray[k];

         float bsum = 0;
         float gsum = 0;
         float rsum = 0;

         for (int i = cube.getLower(); i <= cube.getUpper(); ++i) {

            int iColor15 = histPtr[i];
            int r = red(iColor15);
            // Widening to long keeps a channel times a large pixel count from overflowing int.
            rsum += (float)((long)r * hist[iColor15]);

            int g = green(iColor15);
            gsum += (float)((long)g * hist[iColor15]);

            int b = blue(iColor15);
            bsum += (float)((long)b * hist[iColor15]);

         } // Next i

         // Now we have the sum of all the intensities in this cube.
         // Divide it by the total number of pixels to give the
         // mean or centroid of the cube

         int r = (int) (rsum / cube.getCount());
         int g = (int) (gsum / cube.getCount());
         int b = (int) (bsum / cube.getCount());

         // Hack to get pure white
         if ((r == 248 && g == 248 && b == 248) || (r == 247 && g == 247 && b == 247)) {
             r = 255; g = 255; b = 255;
         }

         // Encode the 24-bit centroid color as an integer
         iColorCentroid[k] = 0xFF000000 | (r<<16) | (g<<8) | b;

         // Encode each 8-bit centroid component into a byte
         rLUT[k] = (byte) (r & 0x0FF);
         gLUT[k] = (byte) (g & 0x0FF);
         bLUT[k] = (byte) (b & 0x0FF);

         int nColors = cube.getUpper() - cube.getLower() + 1;
         int nPixels = cube.getCount();

         colorCount += nColors;
         pixelCount += nPixels;
    }

    // Now build the reverse index between hist[iColor] and the table index
    if (isPaletteMode) {
        for (int k=0; k<=ncubes-1 ; k++) {
            MedianCube cube = cubeArray[k];
            for (int i = cube.getLower(); i <= cube.getUpper(); i++) {
                int iColor15 = histPtr[i];
                hist[iColor15] = k;
            }
        }
    }
    else {
        for (int k=0; k<=ncubes-1 ; k++) {
            MedianCube cube = cubeArray[k];
            for (int i = cube.getLower(); i <= cube.getUpper(); i++) {
                int iColor15 = histPtr[i];
                hist[iColor15] = iColorCentroid[k];
            }
        }
    }

    // Build a color model if in palette mode
    if (isPaletteMode) {
      // Palette mode caps maxcubes at 256, so ncubes entries fit 8 bits.
      this.cm = new IndexColorModel(8, ncubes, rLUT, gLUT, bLUT);
    }

    return;
  }

  /**
   * Pads each component to two lowercase hex digits, so (255, 8, 0) gives "ff0800". Values above
   * 255 give more digits.
   */
  public String getHexColor(int r, int g, int b) {
    String rStr = Integer.toHexString(r);
    String gStr = Integer.toHexString(g);
    String bStr = Integer.toHexString(b);
    if (rStr.length() == 1) rStr = "0"+rStr;
    if (gStr.length() == 1) gStr = "0"+gStr;
    if (bStr.length() == 1) bStr = "0"+bStr;
    return rStr+gStr+bStr;
  }

  /**
   * Maps each present color to the nearest entry by squared RGB distance, lowest index on ties.
   * Absent colors stay 0.
   */
  void makeInverseTable(int[] hist, int ncubes, byte[] rLUT, byte[] gLUT, byte[] bLUT) {

    int index = 0;

    // hist is an array of static size 32768.
    // For each of the 32768 possible colors that occurs in the
    // histogram, replace its entry with the index number of the
    // cube whose color is nearest to it.

    for (int i=0; i < HSIZE; i++) {

        if (hist[i] > 0) {

            // Get the color from the index array
            int color = i;

            // Decode the color into r,g,b
            int r = red(color);
            int g = green(color);
            int b = blue(color);

            // Now loop through all the cube colors in order to find
            // which one i is closest to.

            // index will point to the nearest cube found so far,
            // d is the distance and dmin the minimum distance found so far
            int dmin = 999999999;

            // Look through all the cubes
            for(int j = 0; j < ncubes; ++j) {
                // dr is the distance to the cube in terms of R
                int dr = (0x0FF & rLUT[j]) - r;
                // dg is the distance to the cube in terms of G
                int dg = (0x0FF & gLUT[j]) - g;
                // db is the distance to the cube in terms of B
                int db = (0x0FF & bLUT[j]) - b;
                // d is the distance to the cube i.e. the
                // sum of the differences squared
                int d = dr*dr + dg*dg + db*db;

                // If the distance is zero the color matches the
                // cube color exactly, so this is the nearest cube
                if(d == 0) {
                    index=j;
                    break;
                }

                // If it's less than the minimum found so far
                // then lets say this is the minimum so far
                if(d < dmin) {
                    dmin = d;
                    index = j;
                }
            }
            // With ncubes >= 1, index always comes from this color's search: the largest distance,
            // 3*255*255 = 195075, is below dmin's start.
            hist[color] = index;
        }
    }

    return;
  }

 /**
  * Moves the longest channel into bits 10-14 so a numeric sort orders the box by it. Blue already
  * sits there. Case 0 gives r<<10 | b<<5 | g, and case 1 gives g<<10 | b<<5 | r.
  */
 void reorderColors (int[] a, MedianCube cube) {

    // Reorder colors in order that adjacent colors in the color cube
    // will have nearby color values (we need this because the orignial
    // 15 bit color are encoded r + 32*g + 1024*b )
    int longDim = cube.getLongestDimension();
    int lo      = cube.getLower();
    int hi      = cube.getUpper();

    int r,g,b;

    switch(longDim) {
      case 0:
        for(int i=lo; i<=hi; i++) {
            int c = a[i];
            r =  c & 31;
            a[i] = (r << 10) | (c >> 5);
        }
        break;
      case 1:
        for(int i=lo; i<=hi; i++) {
            int c = a[i];
            r =  c & 31;
            g = (c >> 5) & 31;
            b = c >> 10;
            a[i] = (g<<10)|(b<<5)|r;
        }
        break;
        default: break; // b is longest!
    }


 }

 /**
  * Inverse of reorderColors; needs the same longDim that was used there.
  */
 void restoreColorOrder(int[] a, int lo, int hi, int longDim) {

    // Restore the color values to the original order
    int r,g,b;

    switch(longDim) {
      case 0:
        for(int i=lo; i <= hi; i++) {
            int c = a[i];
            r =  c >> 10;
            a[i] = ((c & 1023) << 5) | r;
        }
        break;
      case 1:
        for(int i=lo ;i <= hi; i++) {
            int c = a[i];
            r =  c & 31;
            g = c >> 10;
            b = (c >>5) & 31;
            a[i] = (b<<10)|(g<<5)|r;
        }
        break;
        default: break; // b is longest!
    }
 }

 /**
  * In-place quicksort of a[lo0..hi0], both bounds inclusive, pivoting on the middle element's
  * value.
  */
 void quickSort(int[] a, int lo0, int hi0) {

  int lo = lo0;
  int hi = hi0;

  if (hi0 > lo0) {
    int mid = a[(lo0+hi0)/2];

    // loop through the array until indices cross
    while(lo <= hi) {

      // find the first element that is greater than or equal
      // to the partition element starting from the left Index.
      while((lo < hi0) && (a[lo]<mid)) {
          ++lo;
      }

      // find an element that is smaller than or equal to
      // the partition element starting from the right Index.
      while((hi > lo0) && (a[hi]>mid)) {
          --hi;
      }

      // if the indexes have not crossed, swap
      if(lo <= hi) {
        int t  = a[lo];
        a[lo] = a[hi];
        a[hi] = t;
        ++lo;
        --hi;
      }

    }

    // If the right index has not reached the left side of array
    // must now sort the left partition.
    if(lo0 < hi)
       quickSort(a, lo0, hi);

    // If the left index has not reached the right side of array
    // must now sort the right partition.
    if(lo < hi0)
       quickSort(a, lo, hi0 );
  }

}

  /** Returns the BufferedImage with the requested color reduction. In
   * palette mode a new 8-bit indexed image is created; otherwise the
   * input image is overwritten with the centroid colors and returned.
   */
  public BufferedImage getBufferedImage() {
      long tStart = System.currentTimeMillis();
      BufferedImage bufferedImage = null;

      if (isPaletteMode) {
          bufferedImage = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_INDEXED, cm);

          // Get image raster
          WritableRaster wRaster = bufferedImage.getRaster();

          // Get data buffer
          DataBufferByte dataBuffer = (DataBufferByte) wRaster.getDataBuffer();

          for (int i = 0; i < width*height; i++) {
              int iColor15 = getColor15(pixels24[i]);
              // hist now holds palette indices 0..ncubes-1, which fit the 8-bit raster sample.
              byte indexColor =(byte) (hist[iColor15] & 0x0FF);
              dataBuffer.setElem(i, indexColor);
          }
      }
      else {

          // Full-color mode returns the input image itself, overwritten.
          bufferedImage = inBufferedImage;

          // Get image raster
          WritableRaster wRaster = bufferedImage.getRaster();

          // Get data buffer
          DataBufferInt dataBuffer = (DataBufferInt) wRaster.getDataBuffer();

          for (int i=0; i<width*height; i++) {
              int iColor15 = getColor15(pixels24[i]);
              // pixels24 is this same buffer, so each pixel is read just before it is replaced.
              int iColorCentroid = hist[iColor15];
              dataBuffer.setElem(i,iColorCentroid);
          }
      }
      long tBufferedImage = System.currentTimeMillis() - tStart;
      timeInfo.put("tBufferedImage",tBufferedImage);
      return bufferedImage;
  }

  /**
   * Steps not yet run print as null.
   */
  public String getTimeInfo() {
      String CRLF = System.getProperty("line.separator");
      StringBuffer buf = new StringBuffer();
      buf.append("  tConstructor   = "+timeInfo.get("tConstructor")+CRLF);
      buf.append("  tCubes         = "+timeInfo.get("tCubes")+CRLF);
      buf.append("  tCentroids     = "+timeInfo.get("tCentroids")+CRLF);
      buf.append("  tImage         = "+timeInfo.get("tImage")+CRLF);
      buf.append("  tBufferedImage = "+timeInfo.get("tBufferedImage"));
      return buf.toString();
  }

}
