/*
 * Forwards every Graphics2D call it overrides, unchanged, to the Graphics2D given at construction
 * and returns that object's result, so a subclass can override just the calls it wants to alter
 * and inherit forwarding for the rest. No drawing state lives here: color, font, clip, transform
 * and hints all belong to the wrapped object, so a change made through the wrapper and one made on
 * that object directly are the same change. Methods inherited from Graphics and Graphics2D that
 * are not overridden here, such as drawRect, run on this object and reach the wrapped one only
 * through these overrides.
 */
package uk.co.calvanex.tools.format;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ImageObserver;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.RenderableImage;
import java.text.AttributedCharacterIterator;
import java.util.Map;

/**
 * A Graphics2D that hands every call on to the one it wraps. Subclasses override the calls
 * they want to change.
 */
public class Graphics2DWrapper extends Graphics2D
{
	/**
	 * The object every call is forwarded to, set once by the constructor and never reassigned
	 * here. It is not checked, so a null one makes the first forwarded call throw
	 * NullPointerException.
	 */
	private Graphics2D g;

	public Graphics2DWrapper(Graphics2D g) {
		this.g = g;
	}

	public void addRenderingHints(Map hints) {
		g.addRenderingHints(hints);
	}

	/**
	 * Fills with g's background color, not its paint; see setBackground.
	 */
	public void clearRect(int x, int y, int width, int height) {
		g.clearRect(x, y, width, height);
	}

	/**
	 * clipRect and clip intersect with g's current clip, while setClip replaces it.
	 */
	public void clipRect(int x, int y, int width, int height) {
		g.clipRect(x, y, width, height);
	}

	public void clip(Shape s) {
		g.clip(s);
	}

	public void copyArea(int x, int y, int width, int height, int dx, int dy) {
		g.copyArea(x, y, width, height, dx, dy);
	}

	/**
	 * Returns g's own copy, not a wrapper, so drawing through the returned Graphics bypasses any
	 * subclass override; the inherited create(x, y, width, height) builds on this method and
	 * returns the same kind of copy.
	 */
	public Graphics create() {
		return g.create();
	}

	/**
	 * Disposes the wrapped object itself, so afterwards neither the wrapper nor any other holder
	 * of g can draw with it.
	 */
	public void dispose() {
		g.dispose();
	}

	public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
		g.drawArc(x, y, width, height, startAngle, arcAngle);
	}

	public void drawGlyphVector(GlyphVector glyphs, float x, float y) {
		g.drawGlyphVector(glyphs, x, y);
	}

	/**
	 * As in every boolean drawImage here, g's answer is passed back: false means the image was not
	 * yet fully drawn and the observer will be told as more of it arrives.
	 */
	public boolean drawImage(Image img, AffineTransform xform, ImageObserver observer) {
		return g.drawImage(img, xform, observer);
	}

	public boolean drawImage(Image img, int x, int y, Color bgcolor, ImageObserver observer) {
		return g.drawImage(img, x, y, bgcolor, observer);
	}

	public boolean drawImage(Image img, int x, int y, int width, int height, Color bgcolor,
			ImageObserver observer) {
		return g.drawImage(img, x, y, width, height, bgcolor, observer);
	}

	public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1,
			int sx2, int sy2, Color bgcolor, ImageObserver observer) {
		return g.drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, bgcolor, observer);
	}

	public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1,
			int sx2, int sy2, ImageObserver observer) {
		return g.drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, observer);
	}

	public boolean drawImage(Image img, int x, int y, int width, int height, ImageObserver observer) {
		return g.drawImage(img, x, y, width, height, observer);
	}

	public boolean drawImage(Image img, int x, int y, ImageObserver observer) {
		return g.drawImage(img, x, y, observer);
	}

	/**
	 * This form returns nothing; the image passes through op before it is drawn at x, y.
	 */
	public void drawImage(BufferedImage img, BufferedImageOp op, int x, int y) {
		g.drawImage(img, op, x, y);
	}

	public void drawLine(int x1, int y1, int x2, int y2) {
		g.drawLine(x1, y1, x2, y2);
	}

	public void drawOval(int x, int y, int width, int height) {
		g.drawOval(x, y, width, height);
	}

	public void drawPolygon(int[] xPoints, int[] yPoints, int nPoints) {
		g.drawPolygon(xPoints, yPoints, nPoints);
	}

	public void drawPolyline(int[] xPoints, int[] yPoints, int nPoints) {
		g.drawPolyline(xPoints, yPoints, nPoints);
	}

	public void drawRenderableImage(RenderableImage img, AffineTransform xform) {
		g.drawRenderableImage(img, xform);
	}

	public void drawRenderedImage(RenderedImage img, AffineTransform xform) {
		g.drawRenderedImage(img, xform);
	}

	public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		g.drawRoundRect(x, y, width, height, arcWidth, arcHeight);
	}

	/**
	 * The float and int forms are forwarded separately, so a subclass that changes text drawing
	 * must override both, and the two AttributedCharacterIterator forms below as well.
	 */
	public void drawString(String str, float x, float y) {
		g.drawString(str, x, y);
	}

	public void drawString(String str, int x, int y) {
		g.drawString(str, x, y);
	}

	public void drawString(AttributedCharacterIterator iterator, float x, float y) {
		g.drawString(iterator, x, y);
	}

	public void drawString(AttributedCharacterIterator iterator, int x, int y) {
		g.drawString(iterator, x, y);
	}

	public void draw(Shape s) {
		g.draw(s);
	}

	public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
		g.fillArc(x, y, width, height, startAngle, arcAngle);
	}

	public void fillOval(int x, int y, int width, int height) {
		g.fillOval(x, y, width, height);
	}

	public void fillPolygon(int[] xPoints, int[] yPoints, int nPoints) {
		g.fillPolygon(xPoints, yPoints, nPoints);
	}

	public void fillRect(int x, int y, int width, int height) {
		g.fillRect(x, y, width, height);
	}

	public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		g.fillRoundRect(x, y, width, height, arcWidth, arcHeight);
	}

	public void fill(Shape s) {
		g.fill(s);
	}

	public Color getBackground() {
		return g.getBackground();
	}

	public Rectangle getClipBounds() {
		return g.getClipBounds();
	}

	public Shape getClip() {
		return g.getClip();
	}

	public Color getColor() {
		return g.getColor();
	}

	public Composite getComposite() {
		return g.getComposite();
	}

	public GraphicsConfiguration getDeviceConfiguration() {
		return g.getDeviceConfiguration();
	}

	public FontMetrics getFontMetrics(Font f) {
		return g.getFontMetrics(f);
	}

	public FontRenderContext getFontRenderContext() {
		return g.getFontRenderContext();
	}

	public Font getFont() {
		return g.getFont();
	}

	public Paint getPaint() {
		return g.getPaint();
	}

	public Object getRenderingHint(RenderingHints.Key hintKey) {
		return g.getRenderingHint(hintKey);
	}

	public RenderingHints getRenderingHints() {
		return g.getRenderingHints();
	}

	public Stroke getStroke() {
		return g.getStroke();
	}

	public AffineTransform getTransform() {
		return g.getTransform();
	}

	/**
	 * g tests against its own current transform, stroke and clip, since the wrapper keeps none of
	 * these.
	 */
	public boolean hit(Rectangle rect, Shape s, boolean onStroke) {
		return g.hit(rect, s, onStroke);
	}

	public void rotate(double theta, double x, double y) {
		g.rotate(theta, x, y);
	}

	public void rotate(double theta) {
		g.rotate(theta);
	}

	public void scale(double sx, double sy) {
		g.scale(sx, sy);
	}

	public void setBackground(Color color) {
		g.setBackground(color);
	}

	public void setClip(int x, int y, int width, int height) {
		g.setClip(x, y, width, height);
	}

	public void setClip(Shape clip) {
		g.setClip(clip);
	}

	public void setColor(Color c) {
		g.setColor(c);
	}

	public void setComposite(Composite comp) {
		g.setComposite(comp);
	}

	public void setFont(Font font) {
		g.setFont(font);
	}

	public void setPaintMode() {
		g.setPaintMode();
	}

	public void setPaint(Paint paint) {
		g.setPaint(paint);
	}

	public void setRenderingHint(RenderingHints.Key hintKey, Object hintValue) {
		g.setRenderingHint(hintKey, hintValue);
	}

	public void setRenderingHints(Map hints) {
		g.setRenderingHints(hints);
	}

	public void setStroke(Stroke s) {
		g.setStroke(s);
	}

	/**
	 * Replaces g's whole transform, while transform, rotate, scale, shear and translate combine
	 * with the one it has.
	 */
	public void setTransform(AffineTransform tx) {
		g.setTransform(tx);
	}

	/**
	 * Puts g into XOR drawing until setPaintMode is called.
	 */
	public void setXORMode(Color c) {
		g.setXORMode(c);
	}

	public void shear(double shx, double shy) {
		g.shear(shx, shy);
	}

	public void transform(AffineTransform tx) {
		g.transform(tx);
	}

	/**
	 * The double and int forms are forwarded separately, as with drawString.
	 */
	public void translate(double tx, double ty) {
		g.translate(tx, ty);
	}

	public void translate(int x, int y) {
		g.translate(x, y);
	}
}
