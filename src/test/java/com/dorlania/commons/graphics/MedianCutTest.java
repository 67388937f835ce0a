/*
 * Runs MedianCut colour reduction on a 4x4 image of two reds and two blues, four pixels each, and
 * checks both output modes: a new indexed image with a palette, or pixels rewritten in the input.
 * The expected colours show the low bits of each channel dropped before grouping, so 0xF3 comes
 * back as 0xF0. Each group maps to its average: (0xF0 + 0xE0) / 2 = 0xE8. A last test checks
 * MedianCube's longest-dimension index, 0 for red, 1 for green and 2 for blue.
 */
package com.dorlania.commons.graphics;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;

import org.junit.jupiter.api.Test;

class MedianCutTest {

	// two shades of red and two of blue, four pixels each
	static final int[] COLORS = { 0xF00000, 0xE00000, 0x0000F3, 0x0000E3 };

	static BufferedImage image() {
		BufferedImage img = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
		// Pixel i goes to column i % 4 and row i / 4, so each row of four gets one colour.
		for (int i = 0; i < 16; i++)
			img.setRGB(i % 4, i / 4, COLORS[i / 4]);
		return img;
	}

	static int rgb(BufferedImage img, int i) {
		return img.getRGB(i % 4, i / 4) & 0xFFFFFF;
	}

	@Test
	void paletteModeMapsEachGroupToItsCentroid() {
		MedianCut cut = new MedianCut(image(), 2);
		cut.convert();
		BufferedImage out = cut.getBufferedImage();
		assertEquals(BufferedImage.TYPE_BYTE_INDEXED, out.getType());
		assertEquals(2, ((IndexColorModel) out.getColorModel()).getMapSize());
		for (int i = 0; i < 8; i++)
			assertEquals(0xE80000, rgb(out, i));
		for (int i = 8; i < 16; i++)
			assertEquals(0x0000E8, rgb(out, i));
	}

	@Test
	void fullColourModeWritesIntoTheImage() {
		BufferedImage in = image();
		MedianCut cut = new MedianCut(in, 2, false);
		cut.convert();
		assertSame(in, cut.getBufferedImage());
		assertEquals(0xE80000, rgb(in, 0));
		assertEquals(0x0000E8, rgb(in, 15));

		in = image();
		// With 300 colours the result is again the input image, each colour kept apart from its
		// dropped low bits.
		cut = new MedianCut(in, 300);
		cut.convert();
		assertSame(in, cut.getBufferedImage());
		assertEquals(0x0000F0, rgb(in, 8));
	}

	@Test
	void fewerColoursThanAskedKeepsEachColour() {
		MedianCut cut = new MedianCut(image(), 16);
		cut.convert();
		BufferedImage out = cut.getBufferedImage();
		int[] expected = { 0xF00000, 0xE00000, 0x0000F0, 0x0000E0 };
		for (int i = 0; i < 16; i++)
			assertEquals(expected[i / 4], rgb(out, i));
	}

	@Test
	void longestDimension() {
		MedianCube cube = new MedianCube();
		cube.setRmin(0); cube.setRmax(10);
		cube.setGmin(0); cube.setGmax(80);
		cube.setBmin(0); cube.setBmax(40);
		// Ranges are 10, 80 and 40, so green is longest; raising blue to 200 and then red to 250
		// moves it.
		assertEquals(1, cube.getLongestDimension());
		cube.setBmax(200);
		assertEquals(2, cube.getLongestDimension());
		cube.setRmax(250);
		assertEquals(0, cube.getLongestDimension());
	}
}
