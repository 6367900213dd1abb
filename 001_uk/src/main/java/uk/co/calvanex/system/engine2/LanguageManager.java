/*
 * Keeps language users keyed by name, an optional default user, and a map from id to chosen user
 * name. Listeners receive a LanguageEvent on every addLangUser and on each setLangInfo that
 * changes the effective name for an id. getLangInfo resolves id to name to user, falling back to
 * the default when the id has no entry or the name is not pooled. A null id is stored and looked
 * up as "".
 */
package uk.co.calvanex.system.engine2;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import uk.co.calvanex.system.event.LanguageEvent;
import uk.co.calvanex.system.iface.ILangInfo;
import uk.co.calvanex.system.iface.ILangInfoListener;
import uk.co.calvanex.system.iface2.ILanguageManager;

public class LanguageManager extends BasicManager implements ILanguageManager {

    private Vector langInfoListeners = new Vector();
    private Hashtable langInfoPool = new Hashtable();
    private Hashtable langUserPool = new Hashtable();
    private ILangInfo defaultLangUser;

    public void addLangUser(ILangInfo langInfo, boolean isDefault) {
        // A user with a name already pooled replaces the earlier one.
        langUserPool.put(langInfo.getName(), langInfo);
        if (isDefault) defaultLangUser = langInfo;
        Enumeration listeners = langInfoListeners.elements();
        while (listeners.hasMoreElements()) {
            ((ILangInfoListener)listeners.nextElement()).langNotification(
                new LanguageEvent(this, LanguageEvent.ADD_LANG_USER));
        }
    }

    public ILangInfo getLangUser(String name) {
        return (name == null) ? defaultLangUser :
            (ILangInfo)langUserPool.get(name);
    }

    public ILangInfo[] getAllLangUsers() {
        // Checks whether the default object itself sits in the pool; if it does not, one extra
        // slot is added. The default always comes first; for example, a pool {en, fr} whose "en"
        // entry is the default yields [en, fr], length 2.
        boolean defaultPooled = defaultLangUser == null
            || langUserPool.get(defaultLangUser.getName()) == defaultLangUser;
        ILangInfo[] array = new ILangInfo[langUserPool.size() + (defaultPooled ? 0 : 1)];
        int i = 0;
        if (defaultLangUser != null) array[i++] = defaultLangUser;
        Enumeration users = langUserPool.elements();
        while (users.hasMoreElements()) {
            ILangInfo info = (ILangInfo)users.nextElement();
            if (info != defaultLangUser) array[i++] = info;
        }
        return array;
    }

    public void setLangInfo(String id, String name) {
        if (id == null) id = "";
        String current = (String)langInfoPool.get(id);
        if (current == null && defaultLangUser != null) current =
            defaultLangUser.getName();
        // Returns without notifying when the effective name is unchanged. An id with no entry is
        // compared against the default's name, so with default "en", setLangInfo(null, "en") does
        // nothing.
        if (current == null && name == null || current != null &&
            current.equals(name)) return;
        langInfoPool.put(id, name);
        Enumeration listeners = langInfoListeners.elements();
        while (listeners.hasMoreElements()) {
            ((ILangInfoListener)listeners.nextElement()).langNotification(
                new LanguageEvent(this, LanguageEvent.SET_LANG_INFO));
        }
    }

    public ILangInfo getLangInfo(String id) {
        if (id == null) id = "";
        String name = (String)langInfoPool.get(id);
        if (name == null) {
            if (defaultLangUser == null) return null;
            name = defaultLangUser.getName();
        }
        ILangInfo langInfo = (ILangInfo)langUserPool.get(name);
        if (langInfo == null) langInfo = defaultLangUser;
        return langInfo;
    }

    public void addLangInfoListener(ILangInfoListener l) {
        langInfoListeners.addElement(l);
    }

    public void removeLangInfoListener(ILangInfoListener l) {
        langInfoListeners.removeElement(l);
    }
}
