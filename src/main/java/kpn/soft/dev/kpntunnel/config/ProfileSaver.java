/*
 * Exports the current tunnel and SSH settings to a config file and imports such files back into
 * the app preferences. exportConfig gathers values from App through buildExportMap, adds lock
 * flags and a message, encrypts every key and value with a PbeCipher and serializes the HashMap to
 * a file. importConfig reverses this: it picks the cipher key from a marker entry, decrypts each
 * pair and hands the plain map to applyToPrefs. The "EXPORT_INJECT" and "EXPORT_SSH" entries
 * record which groups a file carries. Both public methods report the outcome through
 * App.showMessage and their boolean result.
 */
package kpn.soft.dev.kpntunnel.config;

import android.content.SharedPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.HashMap;
import java.util.Map;

import kpn.soft.dev.kpntunnel.App;
import kpn.soft.dev.kpntunnel.natives.KPNCore;
import kpn.soft.dev.kpntunnel.util.ConfigKeys;
import kpn.soft.dev.kpntunnel.util.PbeCipher;

public class ProfileSaver {

    /**
     * Builds plain, unencrypted pairs in which numbers and booleans become their toString forms.
     * For example, local port 8080 becomes "8080", and true becomes "true", which applyToPrefs
     * turns back into a boolean with Boolean.valueOf.
     */
    private static HashMap buildExportMap(boolean inject, boolean ssh){
        HashMap m = new HashMap();
        if(inject){
            // This entry has an empty value and serves only as a marker telling applyToPrefs that
            // the inject group is present.
            m.put("EXPORT_INJECT","");
            m.put(ConfigKeys.payloadKey,App.getPayload());
            m.put(ConfigKeys.remoteServerKey, App.getServerSpec());
            m.put(ConfigKeys.localPortKey, Integer.toString(App.getLocalPort()));
            m.put(ConfigKeys.routeKey, Boolean.toString(App.isRoute()));
            m.put(ConfigKeys.establishKey, Boolean.toString(App.isEstablish()));
            m.put(ConfigKeys.sshKey, Boolean.toString(App.isSshEnabled()));
        }
        if(ssh){
            m.put("EXPORT_SSH","");
            m.put("SSH_HOST", App.getSshHost());
            m.put("SSH_PORT", Integer.toString(App.getSshPort()));
            m.put("SSH_USERNAME", App.getSshUsername());
            m.put("SSH_PASSWORD", App.getSshPassword());
            m.put("SSH_UDPGW", App.getSshUdpgw());
        }
        return m;
    }

    /**
     * Writes the decrypted map through one editor and a single apply. A lock flag that is missing
     * becomes false, and a missing message becomes an empty string.
     */
    private static void applyToPrefs(HashMap imp){
        SharedPreferences.Editor editor = App.getPreferences().edit();

        String m = "";
        if(imp.containsKey(ConfigKeys.exportMsgKey)) m = (String) imp.get(ConfigKeys.exportMsgKey);
        editor.putString(ConfigKeys.exportMsgKey, m);

        // Only marked groups are written, so a file without a group leaves the existing
        // preferences for that group as they were.
        if(imp.containsKey("EXPORT_INJECT")){
            boolean lockPayload = false;
            if(imp.containsKey(ConfigKeys.lockPayloadKey)) lockPayload = Boolean.valueOf((String) imp.get(ConfigKeys.lockPayloadKey));
            editor.putBoolean(ConfigKeys.lockPayloadKey, lockPayload);

            boolean lockRemote = false;
            if(imp.containsKey(ConfigKeys.lockRemoteKey)) lockRemote = Boolean.valueOf((String) imp.get(ConfigKeys.lockRemoteKey));
            editor.putBoolean(ConfigKeys.lockRemoteKey, lockRemote);

            editor.putString(ConfigKeys.payloadKey, (String) imp.get(ConfigKeys.payloadKey));
            editor.putString(ConfigKeys.remoteServerKey, (String) imp.get(ConfigKeys.remoteServerKey));
            editor.putString(ConfigKeys.localPortKey, (String) imp.get(ConfigKeys.localPortKey));
            // Boolean.valueOf gives true only for "true", in any case; a missing or different
            // value stores false.
            editor.putBoolean(ConfigKeys.routeKey, Boolean.valueOf((String)imp.get(ConfigKeys.routeKey)));
            editor.putBoolean(ConfigKeys.establishKey, Boolean.valueOf((String)imp.get(ConfigKeys.establishKey)));
            editor.putBoolean(ConfigKeys.sshKey, Boolean.valueOf((String)imp.get(ConfigKeys.sshKey)));
        }
        if(imp.containsKey("EXPORT_SSH")){
            boolean lockSshServer = false;
            if(imp.containsKey(ConfigKeys.lockSshServerKey)) lockSshServer = Boolean.valueOf((String) imp.get(ConfigKeys.lockSshServerKey));
            editor.putBoolean(ConfigKeys.lockSshServerKey, lockSshServer);

            boolean lockSshAccount = false;
            if(imp.containsKey(ConfigKeys.lockSshAccountKey)) lockSshAccount = Boolean.valueOf((String) imp.get(ConfigKeys.lockSshAccountKey));
            editor.putBoolean(ConfigKeys.lockSshAccountKey, lockSshAccount);

            editor.putString("SSH_HOST", (String) imp.get("SSH_HOST"));
            editor.putString("SSH_PORT", (String) imp.get("SSH_PORT"));
            editor.putString("SSH_USERNAME", (String) imp.get("SSH_USERNAME"));
            editor.putString("SSH_PASSWORD", (String) imp.get("SSH_PASSWORD"));
            editor.putString("SSH_UDPGW", (String) imp.get("SSH_UDPGW"));
        }
        editor.apply();
    }

    public static boolean importConfig(String fullpath){
        try{
            HashMap<String, String> imp = new HashMap<String, String>();
            FileInputStream fis = new FileInputStream(fullpath);
            HashMap<String, String> encrypted;
            // The file is closed whether or not it reads as a config.
            try {
                // The stream resolves only the HashMap and String classes and refuses every proxy
                // class. A file holding any other serialized type throws InvalidClassException and
                // lands in the outer catch.
                ObjectInputStream ois = new ObjectInputStream(fis) {
                    @Override
                    protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                        String name = desc.getName();
                        if (!name.equals(HashMap.class.getName()) && !name.equals(String.class.getName())) {
                            throw new InvalidClassException(name, "Unsupported config content");
                        }
                        return super.resolveClass(desc);
                    }

                    @Override
                    protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
                        throw new InvalidClassException("Unsupported config content");
                    }
                };
                // The top object must be a HashMap with string keys and values for the decrypt
                // loop below.
                encrypted = (HashMap<String, String>) ois.readObject();
                ois.close();
            } finally {
                fis.close();
            }
            PbeCipher pbe;
            // the "303" marker selects the newer key; files without it use the older one
            if(encrypted.containsKey("303")){
                // The marker is stored unencrypted, unlike every other pair, so it is removed
                // before the loop decrypts the entries.
                encrypted.remove("303");
                pbe = new PbeCipher(KPNCore.secretkey303());
            }else{
                pbe = new PbeCipher(KPNCore.secretkey301());
            }
            for(Map.Entry<String, String> entry : encrypted.entrySet()){
                // Decryption of every key and value finishes before applyToPrefs runs, so a single
                // failed entry aborts the import before any preference is written.
                String k = pbe.decrypt(entry.getKey());
                String v = pbe.decrypt(entry.getValue());
                imp.put(k,v);
            }
            applyToPrefs(imp);
            App.showMessage(null, "Config Imported");
            return true;
        }catch (Exception e){
            App.showMessage(null, "Import Error : " + e.toString());
            return false;
        }
    }

    public static boolean exportConfig(String configName, boolean inject, boolean ssh, boolean lockPayload, boolean lockRemote, boolean lockSshServer, boolean lockSshAccount, String msg){

        // Rejects path separators, line breaks and the file extension in the name, so the name
        // stays a single file name inside the config directory and the extension is not doubled.
        String [] n = {"/", "\\", "\r", "\n", ".sampletunnel"};

        for(String sn: n){
            if(configName.contains(sn)){
                App.showMessage(null, "Char \"" + sn + "\" not Allowed");
                return false;
            }
        }

        // The empty-name check runs only after the character checks have passed.
        if(configName.equals("")){
            App.showMessage(null, "Unknown config name");
            return false;
        }

        if(!inject && !ssh){
            App.showMessage(null, "Please select export option");
            return false;
        }

        // mkdir creates only the last directory, and its result is not checked. If the directory
        // is still missing, FileOutputStream throws below and the export reports an error.
        File dir = new File("/sdcard/SampleTunnel_Config/");
        if(!dir.exists()) dir.mkdir();
        String configPath = "/sdcard/SampleTunnel_Config/" + configName + ".sampletunnel";
        try {
            PbeCipher pbe = new PbeCipher(KPNCore.secretkey303());
            HashMap m = new HashMap<>();
            // The marker goes in as plain text so that importConfig can choose its key before
            // decrypting anything.
            m.put("303","");
            // The lock flags and the message are written even for a group that is not exported. On
            // import the message is always applied, but each lock flag only if its group's marker
            // is present.
            m.put(pbe.encrypt(ConfigKeys.lockPayloadKey), pbe.encrypt(String.valueOf(lockPayload)));
            m.put(pbe.encrypt(ConfigKeys.lockRemoteKey), pbe.encrypt(String.valueOf(lockRemote)));
            m.put(pbe.encrypt(ConfigKeys.lockSshServerKey), pbe.encrypt(String.valueOf(lockSshServer)));
            m.put(pbe.encrypt(ConfigKeys.lockSshAccountKey), pbe.encrypt(String.valueOf(lockSshAccount)));
            m.put(pbe.encrypt(ConfigKeys.exportMsgKey), pbe.encrypt(msg));

            FileOutputStream fos = new FileOutputStream(configPath);
            // The file is closed whether or not the export succeeds.
            try {
                ObjectOutputStream oos = new ObjectOutputStream(fos);
                HashMap< String,String > exportContent = buildExportMap(inject, ssh);
                // Each pair from buildExportMap is encrypted, key and value alike, into the same
                // map as the lock entries.
                for(Map.Entry<String, String> entry : exportContent.entrySet()){
                    m.put( pbe.encrypt(entry.getKey()), pbe.encrypt(entry.getValue()) );
                }
                // The whole map is written as one serialized object, matching the single
                // readObject call in importConfig.
                oos.writeObject(m);
                oos.flush();
                oos.close();
            } finally {
                fos.close();
            }
            App.showMessage(null, "Config Exported as \"" + configName + "\"");
            return true;
        } catch(Exception ex) {
            App.showMessage(null, "Export error : " + ex.toString());
            return false;
        }
    }

}
