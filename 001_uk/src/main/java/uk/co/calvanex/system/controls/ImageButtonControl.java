package uk.co.calvanex.system.controls;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.beans.Beans;

import uk.co.calvanex.system.event.LanguageEvent;
import uk.co.calvanex.system.iface.Configuration;
import uk.co.calvanex.system.iface.IConfigInfo;
import uk.co.calvanex.system.iface.ILangInfo;
import uk.co.calvanex.system.iface.ILangInfoListener;
import uk.co.calvanex.system.iface.IOutputJob;
import uk.co.calvanex.system.util.FormatController;

/**
*	An image button control.
*/
public class ImageButtonControl extends BaseControl implements IImageButtonControl,
	ILangInfoListener
{
	/** The image button component. */
	IImageButtonControl imageButton;
	/** The text label. */
	String label;
	/** The text label output job. */
	IOutputJob labelJob;

	/**
	*	Default constructor.
	*/
	public ImageButtonControl() 
	{
		/** Create the button control. */
		imageButton = ControlFactory.createImageButtonControl( null );
		component = (Component)imageButton;
		transparent = true;
	}

	protected ImageButtonControl( boolean dummy )
	{
	}

	/*	*********************************************************************
	*	Image Button Control interface methods
	*	*********************************************************************/

	/**
	*	Set the image file.
	*/
	public void setImageFile( String imageFile )
	{
		imageButton.setImageFile( imageFile );
	}

	/**
	*	Get the image file.
	*/
	public String getImageFile()
	{
		return imageButton.getImageFile();
	}

	/**
	*	Set scaling.
	*/
	public void setScaling( boolean value )
	{
		imageButton.setScaling( value );
	}

	/**
	*	Sets if the button should accept keyboard focus.
	*/
	public void setAcceptFocus( boolean acceptFocus )
	{
		imageButton.setAcceptFocus( acceptFocus );
	}

	/**
	*	Returns flag indicating if the component will accept focus.
	*/
	public boolean getAcceptFocus()
	{
		return imageButton.getAcceptFocus();
	}

	/**
	*	Get scaling.
	*/
	public boolean getScaling()
	{
		return imageButton.getScaling();
	}

	/**
	*	Set border.
	*/
	public void setBorder( int value )
	{
		imageButton.setBorder( value );
	}

	/**
	*	Get border.
	*/
	public int getBorder()
	{
		return imageButton.getBorder();
	}

	/**
	*	Set the depressed image file.
	*/
	public void setDepressedImageFile( String imageFile )
	{
		imageButton.setDepressedImageFile( imageFile );
	}

	/**
	*	Get the depressed image file.
	*/
	public String getDepressedImageFile()
	{
		return imageButton.getDepressedImageFile();
	}

	/**
	*	Set the highlight image file.
	*/
	public void setHighlightImageFile( String imageFile )
	{
		imageButton.setHighlightImageFile( imageFile );
	}

	/**
	*	Get the highlight image file.
	*/
	public String getHighlightImageFile()
	{
		return imageButton.getHighlightImageFile();
	}

	/**
	*	Set the disabled image file.
	*/
	public void setDisabledImageFile( String imageFile )
	{
		imageButton.setDisabledImageFile( imageFile );
	}

	/**
	*	Get the disabled image file.
	*/
	public String getDisabledImageFile()
	{
		return imageButton.getDisabledImageFile();
	}

	/**
	*	Set the text alignment.
	*/
	public void setTextAlignment( int alignment )
	{
		imageButton.setTextAlignment( alignment );
	}

	/**
	*	Get the text alignment.
	*/
	public int getTextAlignment()
	{
		return imageButton.getTextAlignment();
	}

	/**
	*	Set the image alignment.
	*/
	public void setImageAlignment( int alignment )
	{
		imageButton.setImageAlignment( alignment );
	}

	/**
	*	Set the font.
	*/
	public void setFont( Font font )
	{
		imageButton.setFont( font );
	}

	/**
	*	Get the font.
	*/
	public Font getFont()
	{
		return imageButton.getFont();
	}

	/**
	*	Set the highlight font.
	*/
	public void setHighlightFont( Font font )
	{
		imageButton.setHighlightFont( font );
	}

	/**
	*	Get the highlight font.
	*/
	public Font getHighlightFont()
	{
		return imageButton.getHighlightFont();
	}

	/**
	*	Set the font colour.
	*/
	public void setFgColor( Color color )
	{
		imageButton.setFgColor( color );
	}

	/**
	*	Get the font colour.
	*/
	public Color getFgColor()
	{
		return imageButton.getFgColor();
	}

	/**
	*	Set the highlight colour.
	*/
	public void setHighlightColor( Color color )
	{
		imageButton.setHighlightColor( color );
	}

	/**
	*	Get the highlight colour.
	*/
	public Color getHighlightColor()
	{
		return imageButton.getHighlightColor();
	}

	/**
	*	sets the component name
	*/
	public void setName( String value )
	{
		// name set, check to see if have text to display
		super.setName( value );
		if ( label != null )
			setLabel( label );
	}

	/**
	*	method to set the field label
	*	@param	label	field label
	*/
	public void setLabel( String label )
	{
		this.label = label;
		ImageButton imageButton = (ImageButton)component;
		if ( label != null && !Beans.isDesignTime() )
		{
			labelJob = FormatController.getOutputJob( getName(), label, langInfo );
			String s = new FormatHelper().extractString( labelJob );
			if ( labelJob != null )
				imageButton.setText( s );
		}
		if ( labelJob == null )
			imageButton.setText( label );
	}

	/**
	*	method to get the field label
	*/
	public String getLabel()
	{
		return label;
	}

	public void setText( String value )
	{
		imageButton.setText( value );
	}

	public String getText()
	{
		return imageButton.getText();
	}

	/*	*********************************************************************
	*	Language Info Listener interface methods
	*	*********************************************************************/

	/**
	*	Called when changing language to refresh output text with
	*	new language description.
	*/
	public void langNotification( LanguageEvent e )
	{
		ILangInfo previous = langInfo;
		langInfo = configInfo.getLangInfo( langID );

		if ( langInfo == null || !langInfo.equals( previous ) )
		{
			setLabel( getLabel() );
			component.repaint();
		}
	}

	private boolean listenerAdded = false;

	/**
	*	Called to indicate the component can start.
	*/
	@Override
	public void start()
	{
		super.start();
		IConfigInfo configInfo = Configuration.getConfigInfo();
		if ( !listenerAdded )
		{
			listenerAdded = true;
			configInfo.addLangInfoListener( this );
		}
		langNotification( null );
	}

	/**
	*	Called to indicate the component should stop.
	*/
	@Override
	public void stop()
	{
		super.stop();
		if ( listenerAdded )
		{
			IConfigInfo configInfo = Configuration.getConfigInfo();
			configInfo.removeLangInfoListener( this );
		}
	}

	/*	*********************************************************************
	*	Image Button Control interface methods
	*	*********************************************************************/

	/**
	*	Get the image alignment.
	*/
	public int getImageAlignment()
	{
		return imageButton.getImageAlignment();
	}

	/*	*********************************************************************
	*	Action listener methods.
	*	*********************************************************************/

	/**
	*	Add a new action listener.
	*/
	public void addActionListener( ActionListener actionListener )
	{
		imageButton.addActionListener( actionListener );
	}

	/**
	*	Remove an action listener.
	*/
	public void removeActionListener( ActionListener actionListener )
	{
		imageButton.removeActionListener( actionListener );
	}

}
