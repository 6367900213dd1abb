/*
 * Adds record navigation and posting to a form backed by one data source. Moving first, next, prev
 * or last first saves any changed input, validates and posts, and then moves; "post" does the save
 * unconditionally. Loading registers this form as a listener and activates the source, unloading
 * reverses that, and source changes are passed on to the form input.
 */
package uk.co.calvanex.system.formData;

import uk.co.calvanex.system.iface.Configuration;

public abstract class SimpleFormDataPPI extends BaseFormDataPPI implements DataSourceListener 
{
	protected IDataSource dataSource;

	/**
	 * If validateForm throws, nothing is posted, and doCommand skips the move and returns false.
	 */
	protected void checkForChange() throws Exception 
	{
		IFormDataInput inp = getFormData();
		if (inp.changed()) 
		{
			inp.update(true);
			validateForm();
			dataSource.post();
		}
	}
	
	protected boolean doCommand(String command) 
	{
		String table = null;
		try
		{
			if (command.equals("first"))
			{
				checkForChange();
				dataSource.moveFirst();
				return true;
			}
			if (command.equals("next"))
			{
				checkForChange();
				dataSource.moveNext();
				return true;
			}
			if (command.equals("prev"))
			{
				checkForChange();
				dataSource.movePrev();
				return true;
			}
			if (command.equals("last"))
			{
				checkForChange();
				dataSource.moveLast();
				return true;
			}
			if (command.equals("post"))
			{
			    // Unlike navigation, this writes the form to the source even when the input
			    // reports no change.
			    getFormData().update(true);
				validateForm();
				dataSource.post();
				return true;
			}
		}
		catch(Throwable t) 
		{ 
			t.printStackTrace(Configuration.getConfigInfo().getDebugWriter());
		}
		// An unknown command, or one whose action threw, returns false; a failure is also printed
		// to the debug writer.
		return false;
	}
	
	protected void load(IFormDataInput formData) 
	{
		super.load(formData);
		if (dataSource != null) 
		{
			dataSource.addDataSourceListener(this);
			dataSource.activate();
		}
	}
	
	public void dataSourceChange(int type) 
	{
		getFormData().dataSourceChange(type);
	}
	
	public IDataSource getDataSource() 
	{
		return dataSource;
	}
	
	public void setDataSource(IDataSource dataSource) 
	{
		this.dataSource = dataSource;
		getFormData().setDataSource(dataSource);
	}

	protected void unload() 
	{
		super.unload();
		if (dataSource != null) 
		{
			dataSource.removeDataSourceListener(this);
			dataSource.deactivate();
		}
	}
}
