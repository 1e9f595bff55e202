/*
 * Opens a preferences file encrypted with an Android Keystore master key, using an AES-256-GCM
 * master key, AES-256-SIV for key names and AES-256-GCM for values. Any failure while building the
 * key or opening the file is logged, and the same file name is then opened as ordinary private
 * preferences. Callers always get a SharedPreferences back but cannot tell which kind they got.
 */
package app.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

/**
 * Helper para criar SharedPreferences encriptados.
 *
 * Usa Android Keystore + EncryptedSharedPreferences. Se não conseguir abrir
 * as prefs encriptadas, faz fallback pra prefs normais.
 */
public abstract class SecurePrefs {



    public static SharedPreferences createEncryptedPrefs(Context context, String fileName) {
        try {
            // setRequestStrongBoxBacked(false) keeps the key in the regular Keystore even on
            // devices that have StrongBox.
            MasterKey masterKey = new MasterKey.Builder(context.getApplicationContext())
                    .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                    .setRequestStrongBoxBacked(false)
                    .build();

            return EncryptedSharedPreferences.create(
                    context.getApplicationContext(),
                    fileName,
                    masterKey,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            );
        } catch (Throwable t) {
            // Deve cair pro SharedPreferences normais

            android.util.Log.w("SecurePrefs",
                    "Falha ao abrir prefs criptografadas (" + fileName + "), caindo pra modo normal", t);
            return context.getApplicationContext().getSharedPreferences(fileName, Context.MODE_PRIVATE);
        }
    }

}
