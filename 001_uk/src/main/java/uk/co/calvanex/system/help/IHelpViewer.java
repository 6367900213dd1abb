package uk.co.calvanex.system.help;

//**************************************************************************
//* java applet (help viewer) to control the display of context sensitive 
//* help information.
//*
public interface IHelpViewer {

	//============================================================================
	// html document string to be located and processed
	//
	// setDocumentString:
	//    openUrl: <helpDirectory>/<helpref>/<bodyRef>.html" or
	//             <helpDirectory>/<helpref>#<bodyRef> where:
	//                  <helpDirectory> = optional help directory
	//                  <helpref> = help reference of the state
	//                  <bodyRef> = component help reference
	//
	// return:  none
	//============================================================================
	public void setDocumentString(String openUrl);

	//============================================================================
	// html document string retrieve (the name of doc being displayed)
	//
	// return:  document string previously set
	//============================================================================
	public String getDocumentString();

} // IHelpViewer
