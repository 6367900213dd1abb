/*
 * Runs Bmp2Gif.main on three images written to a temporary folder: a 24-bit BMP from ImageIO, a
 * 16-colour icon and a hand-built 1-bit BMP. It then reads the GIF written beside each input, with
 * the same base name, and checks pixels. The icon and the 1-bit bitmap are built byte by byte so
 * that their layouts are exact: bottom-up rows, rows padded to four bytes and a zero image size
 * field.
 */
package uk.co.calvanex.util.programs;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class Bmp2GifTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void bitmapBecomesAGifWithTheSamePixels() throws IOException {
		// Colours of the 216 colour palette that 24-bit images are reduced to pass unchanged.
		BufferedImage bmp = new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 5; y++)
			for (int x = 0; x < 7; x++)
				bmp.setRGB(x, y, x < 3 ? 0xff0000 : y < 2 ? 0x3399cc : 0xffffff);
		File file = dir.newFile("picture.bmp");
		ImageIO.write(bmp, "bmp", file);

		Bmp2Gif.main(new String[] {file.getPath()});

		assertSamePixels(bmp, ImageIO.read(new File(dir.getRoot(), "picture.gif")));
	}

	@Test
	public void fourBitIconBecomesAGif() throws IOException {
		File file = new File(dir.getRoot(), "flag.ico");
		FileOutputStream out = new FileOutputStream(file);
		out.write(icon());
		out.close();

		Bmp2Gif.main(new String[] {file.getPath()});

		// The icon's rows are stored bottom up: the red quarter is at the bottom left.
		BufferedImage gif = ImageIO.read(new File(dir.getRoot(), "flag.gif"));
		assertEquals(16, gif.getWidth());
		// Row 13 from the top is stored row 2 from the bottom, where colour gives index 1, red.
		assertEquals(0xffff0000, gif.getRGB(2, 13));
		assertEquals(0xff0000ff, gif.getRGB(2, 2));
		assertEquals(0xff00ff00, gif.getRGB(12, 7));
	}

	@Test
	public void oneBitBitmapWithoutImageSizeAndAPartByteAtRowEndBecomesAGif() throws IOException {
		// 33 pixels of 1 bit: each row is 5 bytes, padded to 8; the image size field is 0.
		ByteBuffer bmp = ByteBuffer.allocate(14 + 40 + 2 * 4 + 2 * 8).order(ByteOrder.LITTLE_ENDIAN);
		bmp.put((byte) 'B').put((byte) 'M').putInt(bmp.capacity()).putInt(0).putInt(14 + 40 + 2 * 4);
		bmp.putInt(40).putInt(33).putInt(2).putShort((short) 1).putShort((short) 1);
		// Compression, image size, resolutions and colour counts are all zero.
		bmp.putInt(0).putInt(0).putInt(0).putInt(0).putInt(0).putInt(0);
		// Index 0 is black, index 1 white.
		bmp.putInt(0x000000).putInt(0xffffff);
		// Bottom row: the last pixel white; top row: the first pixel white.
		bmp.put(new byte[] {0, 0, 0, 0, (byte) 0x80, 0, 0, 0, (byte) 0x80, 0, 0, 0, 0, 0, 0, 0});
		File file = dir.newFile("line.bmp");
		FileOutputStream out = new FileOutputStream(file);
		out.write(bmp.array());
		out.close();

		Bmp2Gif.main(new String[] {file.getPath()});

		BufferedImage gif = ImageIO.read(new File(dir.getRoot(), "line.gif"));
		assertEquals(33, gif.getWidth());
		// The top row's first pixel is white and its last black; the bottom row's last pixel, the
		// high bit of its fifth byte, is white.
		assertEquals(0xffffffff, gif.getRGB(0, 0));
		assertEquals(0xff000000, gif.getRGB(32, 0));
		assertEquals(0xffffffff, gif.getRGB(32, 1));
	}

	/**
	 * Compares every pixel's ARGB value, naming the failing pixel in the message.
	 */
	private static void assertSamePixels(BufferedImage expected, BufferedImage actual) {
		assertEquals(expected.getWidth(), actual.getWidth());
		assertEquals(expected.getHeight(), actual.getHeight());
		for (int y = 0; y < expected.getHeight(); y++)
			for (int x = 0; x < expected.getWidth(); x++)
				assertEquals("pixel " + x + "," + y, expected.getRGB(x, y), actual.getRGB(x, y));
	}

	/** A 16x16 icon of 16 colours: red bottom left, blue top left, green on the right. */
	private static byte[] icon() {
		// Layout: a 6-byte directory header and one 16-byte entry pointing at offset 22, then a
		// BMP info header, a 16-colour palette, the pixel rows and the mask rows.
		int size = 16;
		ByteArrayOutputStream image = new ByteArrayOutputStream();
		ByteBuffer header = ByteBuffer.allocate(40 + 16 * 4).order(ByteOrder.LITTLE_ENDIAN);
		// The height is doubled because the icon's pixel rows and mask rows are counted together.
		header.putInt(40).putInt(size).putInt(size * 2).putShort((short) 1).putShort((short) 4);
		// Image size 192 is 16 rows of 8 pixel bytes plus 16 mask rows of 2 bytes padded to 4; 16
		// colours are used.
		header.putInt(0).putInt(size * 8 + size * 4).putInt(0).putInt(0).putInt(16).putInt(0);
		int[] palette = {0x000000, 0xff0000, 0x00ff00, 0x0000ff};
		for (int i = 0; i < 16; i++)
			header.putInt(i < palette.length ? palette[i] : 0);
		image.write(header.array(), 0, header.position());
		for (int y = 0; y < size; y++)
			for (int x = 0; x < size; x += 2)
				image.write(colour(x, y) << 4 | colour(x + 1, y));
		// An all-zero mask leaves every pixel opaque.
		image.write(new byte[size * 4], 0, size * 4);
		ByteBuffer directory = ByteBuffer.allocate(22).order(ByteOrder.LITTLE_ENDIAN);
		directory.putShort((short) 0).putShort((short) 1).putShort((short) 1);
		directory.put((byte) size).put((byte) size).put((byte) 16).put((byte) 0);
		// One plane, 4 bits per pixel, the byte size of the image, and its offset just past the
		// 22-byte directory.
		directory.putShort((short) 1).putShort((short) 4).putInt(image.size()).putInt(22);
		ByteArrayOutputStream all = new ByteArrayOutputStream();
		all.write(directory.array(), 0, 22);
		all.write(image.toByteArray(), 0, image.size());
		return all.toByteArray();
	}

	/** Palette index of a pixel, counting rows from the bottom as the file stores them. */
	private static int colour(int x, int row) {
		// The right half is green (2); on the left, the first eight stored rows (the bottom ones)
		// are red (1) and the rest blue (3).
		return x >= 8 ? 2 : row < 8 ? 1 : 3;
	}
}
