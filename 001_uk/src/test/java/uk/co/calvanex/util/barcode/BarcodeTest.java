package uk.co.calvanex.util.barcode;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;

/**
 * Each symbology renders to a JPEG; an EAN-13 one is read back by its bars.
 */
public class BarcodeTest {
	/** Element widths of the EAN digits in the L set (first element a space); R is the same. */
	private static final String[] L = { "3211", "2221", "2122", "1411", "1132", "1231", "1114", "1312", "1213", "3112" };
	/** The L/G sets of the six left digits, which give the first digit. */
	private static final String[] PARITY = { "LLLLLL", "LLGLGG", "LLGGLG", "LLGGGL", "LGLLGG", "LGGLLG", "LGGGLL", "LGLGLG",
		"LGLGGL", "LGGLGL" };

	@Test
	public void anEan13JpegReadsBackAsItsDigitsWithTheCheckDigit() throws Exception {
		IBarcodeRenderer renderer = BarcodeRendererFactory.getRenderer(IBarcodeConstants.SYMBOLOGY_EAN13);
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(renderer.getImage("400638133393", IBarcodeConstants.IMAGE_JPEG)));
		assertEquals("4006381333931", readEan13(image, 20));
	}

	@Test
	public void everySymbologyRendersAJpegOfItsImagesSize() throws Exception {
		String[] texts = { "400638133393", "400638133393/12345", "400638133393/12", "1234567", "03600029145",
			"03600029145/51234", "03600029145/07", "12345678", "12345", "CODE-39" };
		for (int i = 0; i < texts.length; i++) {
			IBarcodeRenderer renderer = BarcodeRendererFactory.getRenderer(i);
			BufferedImage expected = (BufferedImage) renderer.getImage(texts[i]);
			BufferedImage jpeg = ImageIO.read(new ByteArrayInputStream(renderer.getImage(texts[i], IBarcodeConstants.IMAGE_JPEG)));
			assertEquals(texts[i], expected.getWidth(), jpeg.getWidth());
			assertEquals(texts[i], expected.getHeight(), jpeg.getHeight());
		}
	}

	@Test
	public void aUpcaPlus5WithoutSlashDrawsItsTwelveDigitsAsTheUpca() throws Exception {
		IBarcodeRenderer renderer = BarcodeRendererFactory.getRenderer(5);
		BufferedImage image = (BufferedImage) renderer.getImage("03600029145251234");
		assertEquals("0036000291452", readEan13(image.getSubimage(0, 0, 110, image.getHeight()), 20));
	}

	@Test
	public void anEan13Plus5WithoutSlashDrawsItsCodeAsTheEan13() throws Exception {
		BufferedImage image = (BufferedImage) BarcodeRendererFactory.getRenderer(IBarcodeConstants.SYMBOLOGY_EAN13_PLUS_5).getImage("4006381333931");
		assertEquals("4006381333931", readEan13(image.getSubimage(0, 0, 110, image.getHeight()), 20));
	}

	/**
	 * Reads the widths of the bars and spaces along row y (one module a pixel) and decodes them:
	 * guard, six left digits, centre guard, six right digits, guard.
	 */
	private static String readEan13(BufferedImage image, int y) {
		List<Integer> runs = new ArrayList<Integer>();
		boolean dark = true;
		int x = 0;
		while (!isDark(image, x, y))
			x++;
		int run = 0;
		for (; x < image.getWidth(); x++) {
			if (isDark(image, x, y) == dark) {
				run++;
			} else {
				runs.add(run);
				run = 1;
				dark = !dark;
			}
		}
		assertEquals(59, runs.size());
		StringBuilder digits = new StringBuilder();
		StringBuilder sets = new StringBuilder();
		for (int d = 0; d < 12; d++) {
			int start = d < 6 ? 3 + 4 * d : 8 + 4 * d;
			String widths = "" + runs.get(start) + runs.get(start + 1) + runs.get(start + 2) + runs.get(start + 3);
			String reversed = new StringBuilder(widths).reverse().toString();
			for (int n = 0; n < 10; n++) {
				if (L[n].equals(widths)) {
					digits.append(n);
					if (d < 6)
						sets.append('L');
				} else if (d < 6 && L[n].equals(reversed)) {
					digits.append(n);
					sets.append('G');
				}
			}
		}
		for (int first = 0; first < 10; first++)
			if (PARITY[first].equals(sets.toString()))
				return first + digits.toString();
		return "parity " + sets;
	}

	private static boolean isDark(BufferedImage image, int x, int y) {
		return (image.getRGB(x, y) & 0xff) < 128;
	}
}
