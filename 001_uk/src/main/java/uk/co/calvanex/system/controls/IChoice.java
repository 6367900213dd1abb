package uk.co.calvanex.system.controls;

/**
 * Definition of a choice control (<code>Choice</code>)
 */

public interface IChoice extends IIndex
{
}
