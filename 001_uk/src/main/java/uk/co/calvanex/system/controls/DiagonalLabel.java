/*
 * Draws a label's text along the diagonal of its bounds, from the bottom-left corner towards the
 * top-right, scaled so the text plus an inset at each end spans the diagonal. The drawing
 * component is transparent, so it shows directly in the parent through BaseControl's bounds
 * handling.
 */
package uk.co.calvanex.system.controls;

import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

import uk.co.calvanex.system.engine.TransparentIndicator;

public class DiagonalLabel extends TransparentIndicator
{
	public DiagonalLabel() {
		component = new LocalLabel();
		transparent = true;
	}
	
    public class LocalLabel extends Component {

        public void paint(Graphics g) {
            super.paint(g);
            // The text comes from the inherited label job, so a label must have been set before
            // painting.
            String text = labelJob.toString();
            Graphics2D graphics2D = (Graphics2D)g;
            // The angle is the slope of the diagonal; for example, 100 by 100 bounds give 45
            // degrees.
            double ratio =
                ((double)getBounds().height) / getBounds().width;
            double angle = Math.atan(ratio);
            FontMetrics fontMetrics = getFontMetrics(g.getFont());
            double stringHeight = fontMetrics.getAscent() -
                fontMetrics.getDescent() - fontMetrics.getLeading();
            // The inset shifts the text along the diagonal so its corners stay inside the bounds.
            double inset = stringHeight / (2 * Math.tan(angle));
            double stringWidth = fontMetrics.stringWidth(text);
            double hyp =
                Math.sqrt(Math.pow(getBounds().height, 2) +
                    Math.pow(getBounds().width, 2));
            // For example, 400 by 300 bounds give a diagonal of 500, which is divided by the
            // padded text width.
            double scale = hyp / (stringWidth + 2 * inset);
            AffineTransform originalTransform = graphics2D.getTransform();
            AffineTransform rotate = new AffineTransform();
            // The rotation pivots on the bottom-left corner, and the scaling follows it, so the x
            // and y passed to drawString are divided by scale.
            rotate.rotate(-angle, 0, getBounds().height);
            rotate.scale(scale, scale);
            graphics2D.transform(rotate);
            double y = getBounds().height + stringHeight / 2;
            int adjust = (int)(stringHeight * scale / 2);
            y += adjust;
            graphics2D.drawString(text, (int)inset, (int)(y / scale));
            // The original transform is restored so later painting is not rotated.
            graphics2D.setTransform(originalTransform);
        }
    }
}
