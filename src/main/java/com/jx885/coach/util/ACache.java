/*
 * Stores strings and Serializable objects as files, one file per key, each with an optional
 * expiry. get hands out one shared instance per cache directory. Both put families end in write,
 * which puts the expiry time and a dash in front of the content. Both getters go through read,
 * which strips that prefix and deletes the file once it has expired. I/O and parsing failures are
 * printed and become a no-op or a null result.
 */
package com.jx885.coach.util;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * 文件缓存：每个键一个文件，放在应用缓存目录的 ACache 下。保存时可给出有效秒数，过期的内容读出为
 * null 并删除。文件以 "过期时刻(毫秒，0为永不过期)-" 开头，其后是内容。
 */
public class ACache {
	public static final int TIME_HOUR = 60 * 60;
	public static final int TIME_DAY = TIME_HOUR * 24;

	private static final Charset UTF8 = Charset.forName("UTF-8");
	/**
	 * Keeps one instance per absolute directory path. Because write and read are synchronized on
	 * that instance, all access from this process is ordered.
	 */
	private static final Map<String, ACache> INSTANCES = new HashMap<String, ACache>();
	private final File dir;

	private ACache(File dir) {
		this.dir = dir;
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

	public static ACache get(Context ctx) {
		File dir = new File(ctx.getCacheDir(), "ACache");
		synchronized (INSTANCES) {
			ACache cache = INSTANCES.get(dir.getAbsolutePath());
			if (cache == null) {
				cache = new ACache(dir);
				INSTANCES.put(dir.getAbsolutePath(), cache);
			}
			return cache;
		}
	}

	public void put(String key, String value) {
		put(key, value, -1);
	}

	/** @param saveTime 有效时间（秒），小于等于0为永不过期 */
	public void put(String key, String value, int saveTime) {
		// A null string is stored as empty content, so getAsString later returns "" and not null.
		write(key, value == null ? new byte[0] : value.getBytes(UTF8), saveTime);
	}

	public void put(String key, Serializable value) {
		put(key, value, -1);
	}

	public void put(String key, Serializable value, int saveTime) {
		try {
			// The value is serialized into memory first, so one that cannot be serialized throws
			// before the file is opened. Any earlier entry under the key stays in place.
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(value);
			oos.close();
			write(key, bos.toByteArray(), saveTime);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public String getAsString(String key) {
		byte[] data = read(key);
		return data == null ? null : new String(data, UTF8);
	}

	public Object getAsObject(String key) {
		byte[] data = read(key);
		if (data == null) {
			return null;
		}
		try {
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data));
			try {
				return ois.readObject();
			} finally {
				ois.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public boolean remove(String key) {
		return file(key).delete();
	}

	private File file(String key) {
		// Characters other than letters, digits, "_", "." and "-" become "_", so "a/b" and "a:b"
		// both read "a_b". The hash prefix keeps their file names apart. "cache_user" keeps its
		// text.
		return new File(dir, String.valueOf(key.hashCode()) + "_" + key.replaceAll("[^A-Za-z0-9_.-]", "_"));
	}

	private synchronized void write(String key, byte[] data, int saveTime) {
		// 1000L keeps the product a long; in int, more than 2,147,483 seconds would overflow.
		// Example: saveTime 3600 at time T gives T + 3,600,000, while 0 or -1 gives 0 and never
		// expires.
		long expiry = saveTime > 0 ? System.currentTimeMillis() + saveTime * 1000L : 0;
		try {
			FileOutputStream out = new FileOutputStream(file(key));
			try {
				out.write((expiry + "-").getBytes(UTF8));
				out.write(data);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private synchronized byte[] read(String key) {
		File f = file(key);
		if (!f.exists()) {
			return null;
		}
		try {
			byte[] all = new byte[(int) f.length()];
			FileInputStream in = new FileInputStream(f);
			try {
				int off = 0;
				// A single read may return fewer bytes, so it loops until the buffer is full or
				// the stream ends.
				while (off < all.length) {
					int n = in.read(all, off, all.length - off);
					if (n < 0) {
						break;
					}
					off += n;
				}
			} finally {
				in.close();
			}
			int dash = 0;
			// Only the first dash ends the prefix. The expiry digits never contain one, but the
			// content may.
			while (dash < all.length && all[dash] != '-') {
				dash++;
			}
			// A file without a numeric prefix throws here and is read as null.
			long expiry = Long.parseLong(new String(all, 0, dash, UTF8));
			if (expiry > 0 && System.currentTimeMillis() > expiry) {
				f.delete();
				return null;
			}
			byte[] data = new byte[all.length - dash - 1];
			System.arraycopy(all, dash + 1, data, 0, data.length);
			return data;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
