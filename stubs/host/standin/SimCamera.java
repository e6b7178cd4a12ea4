/*
 * Stand-in for one camera behind the P2P library stand-in (ShadowNvcP2PComm): its user table,
 * manage password, clock, settings (the alarms it raises follow them), network, Wi-Fi, SD card,
 * and the picture (colour bars that follow the set size,
 * brightness, contrast, flip and pan/tilt, with a moving block) and sound (a tone that swells and
 * fades) it makes. Clips, the SD card's files and the recorder's files share one plain container:
 * records of (type 1 JPEG video or 2 PCM audio, time in ms, width, height, length, bytes).
 */
package standin;

import com.zenvonia.p2pComm.P2PDataAlarmConfig;
import com.zenvonia.p2pComm.P2PDataSDCardRecCfg;
import com.zenvonia.p2pComm.P2PDataUserItem;
import com.zenvonia.p2pComm.P2PDevMediaType;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

public class SimCamera
{
	static final int USERS = 8, SD_MB = 7580;

	final String m_uid;
	final boolean m_hd;
	String m_net;				// lan, wan, off, new
	int m_ip;					// LAN address, first octet in the low byte
	String m_ssid = "";			// the access point it is joined to
	long m_downUntil;			// rebooting or rejoining Wi-Fi until then (ms)
	P2PDataUserItem[] m_users = noUsers(), m_newUsers;
	final Map<Class<?>, Object> m_cfg = new HashMap<>();
	final P2PDevMediaType m_media = new P2PDevMediaType();
	int m_flip, m_pan, m_tilt, m_cruise, m_msgSeq, m_talkBytes, m_level;
	long m_audioPos;
	List<Clip> m_sd;
	long m_formatUntil;
	long m_clock;				// how far its clock runs ahead of the right time (ms)
	String m_mngPwd = "";		// asked before its settings open; "" for none

	SimCamera(String uid, String user, String pwd, String model, String net, int ip)
	{
		m_uid = uid;
		m_hd = "HD".equalsIgnoreCase(model);
		m_net = net;
		m_ip = ip;
		m_users[0].User = user;
		m_users[0].Pwd = pwd;
		m_users[0].Group = P2PDataUserItem.IPCP_USERGRP_ADMIN;
		m_media.vdDevHD = m_hd ? 1 : 0;
		m_media.vdFrame_Width = 640;
		m_media.vdFrame_Height = 480;
		m_media.vdFrame_Brightness = 50;
		m_media.vdFrame_Contrast = 50;
		cfg(P2PDataAlarmConfig.class).MoveDetLevel = 4;	// motion detection on
		cfg(P2PDataAlarmConfig.class).AlarmCaps = P2PDataAlarmConfig.ALMCAP_VOICE
				| (m_hd ? P2PDataAlarmConfig.ALMCAP_PIR | P2PDataAlarmConfig.ALMCAP_IO : 0);
	}

	boolean reachable(long now)
	{
		return (m_net.equals("lan") || m_net.equals("wan")) && now >= m_downUntil;
	}

	/** The camera's clock (C time, s). */
	int time()
	{
		return (int) ((System.currentTimeMillis() + m_clock) / 1000);
	}

	/** Whether its alarm settings let it raise an alarm of that type (1 motion, 2 PIR, 3 input,
	 * 5 voice; 4, the doorbell button, always rings). */
	boolean alarmOn(int type)
	{
		P2PDataAlarmConfig a = cfg(P2PDataAlarmConfig.class);
		switch (type)
		{
		case 1:
			return a.MoveDetLevel > 0;
		case 2:
			return a.isSupportPIR() && a.PIRAlmLevel > 0;
		case 3:
			return a.isSupportIO() && (a.AlarmIOSet & 0xff) > 0;
		case 5:
			return a.isSupportVOICE() && (a.VoiceAlarm & 0xff) > 0;
		}
		return type == 4;
	}

	/** An empty user table. */
	static P2PDataUserItem[] noUsers()
	{
		P2PDataUserItem[] u = new P2PDataUserItem[USERS];
		for (int i = 0; i < USERS; i++)
			u[i] = new P2PDataUserItem();
		return u;
	}

	P2PDataUserItem login(String user, String pwd)
	{
		for (P2PDataUserItem u : m_users)
			if (u.User.length() > 0 && u.User.equals(user) && u.Pwd.equals(pwd))
				return u;
		return null;
	}

	@SuppressWarnings("unchecked")
	<T> T cfg(Class<T> c)
	{
		Object o = m_cfg.get(c);
		if (o == null)
			try
			{
				m_cfg.put(c, o = c.newInstance());
			}
			catch (Exception e)
			{
				throw new RuntimeException(e);
			}
		return (T) o;
	}

	/** Copies the public fields of s into d, as the library fills and takes the data objects. */
	static <T> T copy(Object s, T d)
	{
		for (Field f : d.getClass().getFields())
			if (!Modifier.isStatic(f.getModifiers()))
				try
				{
					f.set(d, f.get(s));
				}
				catch (IllegalAccessException e)
				{
					throw new RuntimeException(e);
				}
		return d;
	}

	/** ARGB pixels of what the camera sees at time t (ms). */
	int[] picture(int w, int h, long t)
	{
		int[] px = new int[w * h];
		int b = m_media.vdFrame_Brightness, c = m_media.vdFrame_Contrast, bs = Math.max(8, h / 6);
		int bx = (int) (t / 20 % Math.max(1, w - bs)), by = h / 2 - bs / 2;
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
			{
				int sx = (m_flip & 2) != 0 ? w - 1 - x : x, sy = (m_flip & 1) != 0 ? h - 1 - y : y, rgb;
				if (sx >= bx && sx < bx + bs && sy >= by && sy < by + bs)
					rgb = 0xffffff;
				else if (Math.floorMod(sy + m_tilt, h) > h * 3 / 4)
					rgb = 0x10101 * (Math.floorMod(sx + m_pan, w) * 255 / w);
				else
				{
					int bar = 7 - Math.floorMod((sx + m_pan) * 8 / w, 8);
					rgb = ((bar & 4) != 0 ? 0xc00000 : 0) | ((bar & 2) != 0 ? 0xc000 : 0) | ((bar & 1) != 0 ? 0xc0 : 0);
				}
				int v = 0;
				for (int k = 16; k >= 0; k -= 8)
				{
					int ch = ((rgb >> k & 255) - 128) * c / 50 + 128 + (b - 50) * 2;
					v = v << 8 | Math.max(0, Math.min(255, ch));
				}
				px[y * w + x] = 0xff000000 | v;
			}
		return px;
	}

	/** The I420 planes (Y, U, V) of a picture. */
	static byte[][] yuv(int[] px, int w, int h)
	{
		byte[][] p = { new byte[w * h], new byte[w * h / 4], new byte[w * h / 4] };
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
			{
				int c = px[y * w + x], r = c >> 16 & 255, g = c >> 8 & 255, b = c & 255;
				p[0][y * w + x] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
				if (((x | y) & 1) == 0 && y / 2 < h / 2 && x / 2 < w / 2)
				{
					int i = y / 2 * (w / 2) + x / 2;
					p[1][i] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
					p[2][i] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
				}
			}
		return p;
	}

	static byte[] jpeg(int[] px, int w, int h)
	{
		BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		im.setRGB(0, 0, w, h, px, 0, w);
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		try
		{
			ImageIO.write(im, "jpg", o);
		}
		catch (IOException e)
		{
			throw new RuntimeException(e);
		}
		return o.toByteArray();
	}

	byte[] jpeg(long t)
	{
		int w = m_media.vdFrame_Width, h = m_media.vdFrame_Height;
		return jpeg(picture(w, h, t), w, h);
	}

	/** n samples of 8 kHz 16-bit mono PCM; m_level follows the loudness (0-200). */
	byte[] pcm(int n)
	{
		byte[] o = new byte[n * 2];
		for (int i = 0; i < n; i++, m_audioPos++)
		{
			double a = 0.5 - 0.45 * Math.cos(2 * Math.PI * m_audioPos / 32000.0);
			int s = (int) (a * 12000 * Math.sin(2 * Math.PI * 440 * m_audioPos / 8000.0));
			o[2 * i] = (byte) s;
			o[2 * i + 1] = (byte) (s >> 8);
			m_level = (int) (a * 200);
		}
		return o;
	}

	/** The SD card's files: a few short clips recorded an hour apart, made when first asked for. */
	List<Clip> sd()
	{
		if (m_sd == null)
		{
			m_sd = new ArrayList<>();
			SimpleDateFormat f = new SimpleDateFormat("a hh mm ss MM-dd-yyyy", Locale.US);
			P2PDataSDCardRecCfg rc = cfg(P2PDataSDCardRecCfg.class);
			int w = rc.nRecFrameW, h = rc.nRecFrameH;
			long now = System.currentTimeMillis() / 1000;
			for (int i = 1; i <= 3; i++)
			{
				Clip c = new Clip();
				c.m_start = (int) (now - i * 3600);
				c.m_name = f.format(new Date(c.m_start * 1000L)) + String.format("-%03d", i);
				for (int t = 0; t < 3000; t += 200)
				{
					c.add(1, t, w, h, jpeg(picture(w, h, c.m_start * 1000L + t), w, h));
					c.add(2, t, 0, 0, pcm(1600));
				}
				m_sd.add(c);
			}
		}
		return m_sd;
	}

	Clip sdFile(String name)
	{
		for (Clip c : sd())
			if (c.m_name.equals(name))
				return c;
		return null;
	}

	static class Clip
	{
		String m_name;
		int m_start, m_w, m_h, m_dur;
		final List<Object[]> m_recs = new ArrayList<>();
		private ByteArrayOutputStream m_bytes = new ByteArrayOutputStream();
		private DataOutputStream m_out = new DataOutputStream(m_bytes);

		void add(int type, int tmv, int w, int h, byte[] data)
		{
			m_recs.add(new Object[] { type, tmv, data });
			if (type == 1 && m_w == 0)
			{
				m_w = w;
				m_h = h;
			}
			m_dur = tmv + 200;
			try
			{
				write(m_out, type, tmv, w, h, data);
			}
			catch (IOException e)
			{
				throw new RuntimeException(e);
			}
		}

		byte[] bytes()
		{
			return m_bytes.toByteArray();
		}

		int sizeKB()
		{
			return (m_bytes.size() + 1023) / 1024;
		}

		static void write(DataOutputStream o, int type, int tmv, int w, int h, byte[] data) throws IOException
		{
			o.writeInt(type);
			o.writeInt(tmv);
			o.writeInt(w);
			o.writeInt(h);
			o.writeInt(data.length);
			o.write(data);
		}

		/** Reads a recorded file; null when it is missing or holds no video. */
		static Clip read(String path)
		{
			Clip c = new Clip();
			try (DataInputStream in = new DataInputStream(new FileInputStream(new File(path))))
			{
				while (true)
				{
					int type = in.readInt(), tmv = in.readInt(), w = in.readInt(), h = in.readInt();
					int n = in.readInt();
					if (n < 0 || n > 1 << 26)
						return null;
					byte[] d = new byte[n];
					in.readFully(d);
					c.add(type, tmv, w, h, d);
				}
			}
			catch (EOFException e)
			{
				return c.m_w > 0 ? c : null;
			}
			catch (IOException | RuntimeException e)
			{
				return null;
			}
		}
	}
}
