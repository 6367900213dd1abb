package uk.co.calvanex.system.iface;

/**
* Interface in the style of ISub/ComputationState, to enable PosInteraction's to be registered
* in Poslets.ini and called to handle PPI calls.
*/
public interface IPrimaryPosInteraction extends IPlugAndPlayInteraction,IInitialize {}
