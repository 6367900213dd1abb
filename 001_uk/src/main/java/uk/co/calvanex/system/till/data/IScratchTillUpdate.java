/*
 * Pairs one IScratchUpdate with one IScratchTill through getter and setter pairs, linking an
 * update to a till.
 */
package uk.co.calvanex.system.till.data;

/**
 * ScratchTillUpdate entity interface
 */
public interface IScratchTillUpdate
{
    public IScratchUpdate getUpdate();

    public void setUpdate(IScratchUpdate value);

    public IScratchTill getTill();

    public void setTill(IScratchTill value);
}
