/*
 * Wraps an editor of the PreferenceStore's prefs and writes every value as a string. The key
 * passes through store.encryptKey, and the value through store.encrypt after the wrapper type's
 * toString. The standard Editor methods forward to the set* methods, so both names make the same
 * writes and return this for chaining. Nothing reaches storage until apply or commit is called on
 * this editor.
 */
package kpn.soft.dev.kpntunnel.config;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;

import java.util.Set;

// Editor that stores every value as an encrypted string under an encoded key
public class PrefsEditor
        implements SharedPreferences.Editor
{
    /**
     * The store supplies both the underlying preferences and the key and value transforms, so
     * anything that reads these entries back must use the same store to decode them.
     */
    final PreferenceStore store;

    protected SharedPreferences.Editor delegate;

    @SuppressLint("CommitPrefEdits")
    public PrefsEditor(PreferenceStore store)
    {
        this.store = store;
        // One delegate editor is created per instance, so all changes queued through this object
        // go out together in a single apply or commit.
        this.delegate = store.prefs.edit();
    }

    public PrefsEditor clearEntries() {
        // No key transform applies here, so this wipes every entry in the underlying preferences.
        this.delegate.clear();
        return this;
    }

    public PrefsEditor removeEntry(String key) {
        // The key is encoded the same way as in the put methods; a raw key would not match the
        // stored entry.
        this.delegate.remove(this.store.encryptKey(key));
        return this;
    }

    public PrefsEditor setFloat(String key, float value) {
        // Example: 1.5f is stored as encrypt("1.5") under encryptKey(key), so reading it back
        // takes a string read and a parse.
        this.delegate.putString(this.store.encryptKey(key), this.store.encrypt(Float.toString(value)));
        return this;
    }

    public PrefsEditor setInt(String key, int value) {
        this.delegate.putString(this.store.encryptKey(key), this.store.encrypt(Integer.toString(value)));
        return this;
    }

    public PrefsEditor setLong(String key, long value) {
        this.delegate.putString(this.store.encryptKey(key), this.store.encrypt(Long.toString(value)));
        return this;
    }

    public PrefsEditor setString(String key, String value) {
        this.delegate.putString(this.store.encryptKey(key), this.store.encrypt(value));
        return this;
    }

    public PrefsEditor setBoolean(String key, boolean value) {
        this.delegate.putString(this.store.encryptKey(key), this.store.encrypt(Boolean.toString(value)));
        return this;
    }

    @Override
    public void apply() {
        this.delegate.apply();
    }

    @Override
    public android.content.SharedPreferences.Editor clear() {
        return clearEntries();
    }

    @Override
    public boolean commit() {
        return this.delegate.commit();
    }

    @Override
    public android.content.SharedPreferences.Editor putBoolean(String key, boolean value) {
        return setBoolean(key, value);
    }

    @Override
    public android.content.SharedPreferences.Editor putFloat(String key, float value) {
        return setFloat(key, value);
    }

    @Override
    public android.content.SharedPreferences.Editor putInt(String key, int value) {
        return setInt(key, value);
    }

    @Override
    public android.content.SharedPreferences.Editor putLong(String key, long value) {
        return setLong(key, value);
    }

    @Override
    public android.content.SharedPreferences.Editor putString(String key, String value) {
        return setString(key, value);
    }

    @Override
    public android.content.SharedPreferences.Editor remove(String key) {
        return removeEntry(key);
    }

    @Override
    public android.content.SharedPreferences.Editor putStringSet(String key, Set<String> value) {
        // String sets go through encryptSet instead of encrypt and stay a string set in storage.
        this.delegate.putStringSet(this.store.encryptKey(key), this.store.encryptSet(value));
        return this;
    }
}
