/*
 * Builds two 3x2, 4-bit BMP files byte by byte in little-endian buffers, decodes each with
 * WindowsBitmap.getBmpImage and reads it back with PixelGrabber. The two store the same pixels in
 * opposite row orders, bottom up in one and top down in the other. Equal expected arrays therefore
 * show that the decoder honours the sign of the height.
 */
package uk.co.calvanex.util.config;

import static org.junit.Assert.assertArrayEquals;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.PixelGrabber;
import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;

public class WindowsBitmapTest {
	@Test
	public void fourBitBitmapGivesItsPaletteColours() throws Exception {
		// 3x2 pixels of 16 colours; each row is 2 bytes padded to 4, stored bottom up.
		ByteBuffer bmp = ByteBuffer.allocate(14 + 40 + 16 * 4 + 2 * 4).order(ByteOrder.LITTLE_ENDIAN);
		// File header: "BM", total size, a zero reserved field, then the pixel data offset 118 =
		// 14 + 40 + 16 * 4.
		bmp.put((byte) 'B').put((byte) 'M').putInt(bmp.capacity()).putInt(0).putInt(14 + 40 + 16 * 4);
		bmp.putInt(40).putInt(3).putInt(2).putShort((short) 1).putShort((short) 4);
		bmp.putInt(0).putInt(0).putInt(0).putInt(0).putInt(0).putInt(0);
		// Palette entries are written as little-endian ints, so 0xff0000 lands as bytes 00 00 ff
		// 00, which read as blue, green, red is red; index 1 is red, 2 green and 3 blue.
		bmp.putInt(0x000000).putInt(0xff0000).putInt(0x00ff00).putInt(0x0000ff);
		// Skips the twelve unwritten palette entries, which allocate leaves zero.
		bmp.position(14 + 40 + 16 * 4);
		// Two pixels a byte, high nibble first: the bottom row 0x12, 0x30 is indices 1, 2, 3 (red,
		// green, blue), and the top row is the reverse, so the expected array starts with blue.
		bmp.put(new byte[] {0x12, 0x30, 0, 0, 0x32, 0x10, 0, 0});

		Image image = WindowsBitmap.getBmpImage(Toolkit.getDefaultToolkit(), new ByteArrayInputStream(bmp.array()));

		int[] pixels = new int[6];
		new PixelGrabber(image, 0, 0, 3, 2, pixels, 0, 3).grabPixels();
		// Pixels are ARGB with full alpha, top row first.
		assertArrayEquals(new int[] {0xff0000ff, 0xff00ff00, 0xffff0000, 0xffff0000, 0xff00ff00, 0xff0000ff}, pixels);
	}

	@Test
	public void topDownBitmapOfNegativeHeightGivesItsRowsInOrder() throws Exception {
		// The same 3x2 pixels with height -2: the rows are stored top down.
		ByteBuffer bmp = ByteBuffer.allocate(14 + 40 + 16 * 4 + 2 * 4).order(ByteOrder.LITTLE_ENDIAN);
		bmp.put((byte) 'B').put((byte) 'M').putInt(bmp.capacity()).putInt(0).putInt(14 + 40 + 16 * 4);
		bmp.putInt(40).putInt(3).putInt(-2).putShort((short) 1).putShort((short) 4);
		bmp.putInt(0).putInt(0).putInt(0).putInt(0).putInt(0).putInt(0);
		bmp.putInt(0x000000).putInt(0xff0000).putInt(0x00ff00).putInt(0x0000ff);
		bmp.position(14 + 40 + 16 * 4);
		// Top row first here: 0x32, 0x10 is blue, green, red.
		bmp.put(new byte[] {0x32, 0x10, 0, 0, 0x12, 0x30, 0, 0});

		Image image = WindowsBitmap.getBmpImage(Toolkit.getDefaultToolkit(), new ByteArrayInputStream(bmp.array()));

		int[] pixels = new int[6];
		new PixelGrabber(image, 0, 0, 3, 2, pixels, 0, 3).grabPixels();
		assertArrayEquals(new int[] {0xff0000ff, 0xff00ff00, 0xffff0000, 0xffff0000, 0xff00ff00, 0xff0000ff}, pixels);
	}
}
