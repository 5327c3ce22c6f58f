/*
 * Base class for settings objects that persist themselves. The whole object is Java-serialized,
 * Base64-encoded and stored in the default shared preferences under its runtime simple class name,
 * so each subclass has its own key and every save overwrites that one slot. ReadFromPreferences
 * reverses this and returns a new object, leaving the caller's instance unchanged.
 * TESeal.appContext must be set before any of these methods run.
 */
package cn.talreno.esign.sdk.bean;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;

import cn.talreno.esign.sdk.TESeal;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;

public class SavePreferencesBean implements Serializable
{
	/**
	 * Kept fixed so saved data stays readable. Changing it makes older saved objects fail to
	 * deserialize, and the read then returns null.
	 */
	private static final long serialVersionUID = 3L;

	public void clearPreferences()
	{
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(TESeal.appContext);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		SharedPreferences.Editor editor = settings.edit();
		// Writes an empty string instead of removing the key. Reading it back then decodes no
		// bytes, the stream fails, and ReadFromPreferences returns null.
		editor.putString(this.getClass().getSimpleName(), "");
		editor.commit();
	}
	
	public void save2Preferences()
	{
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(TESeal.appContext);
		// 将对象序列化
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		String oAuth_Base64 = null;
		try
		{
			ObjectOutputStream os = new ObjectOutputStream(baos);
			os.writeObject(this);
			// Flag 0 is Base64.DEFAULT, and ReadFromPreferences decodes with the same flag.
			oAuth_Base64 = new String(Base64.encodeToString(baos.toByteArray(), 0));
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(this.getClass().getSimpleName(), oAuth_Base64);
			// commit writes to storage at once and blocks until done.
			editor.commit();
			Log.i("ok", this.getClass().getSimpleName() + "存储信息成功:" + toString());
		}
		catch (IOException e)
		{
			Log.i("ok", this.getClass().getSimpleName() + "存储信息失败！" + e.getMessage());
		}
		return;
	}
	
	public SavePreferencesBean ReadFromPreferences()
	{
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(TESeal.appContext);
		String oAuth_Base64 = settings.getString(this.getClass().getSimpleName(), "");
		// 读取字节
		byte[] base64 = Base64.decode(oAuth_Base64, 0);
		// 封装到字节流
		ByteArrayInputStream bais = new ByteArrayInputStream(base64);
		try
		{
			// 再次封装
			ObjectInputStream bis = new ObjectInputStream(bais);
			try
			{
				// 读取对象
				return (SavePreferencesBean) bis.readObject();
			}
			catch (ClassNotFoundException e)
			{
				e.printStackTrace();
			}
		}
		catch (StreamCorruptedException e1)
		{
			e1.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		// Reached when nothing was stored, the data is corrupt, or the class cannot be found.
		return null;
	}
}
