package uk.co.calvanex.system.iface;

/**
* Abtractly look at output to XML as a means of storing program data,
* for cash/clerk variables for example.
*/
public interface IXmlWriter extends IXmlWriterEx {}
