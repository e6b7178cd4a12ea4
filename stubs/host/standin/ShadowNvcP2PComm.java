/*
 * Stand-in for the native P2P library behind com.zenvonia.p2pComm.nvcP2PComm (libZGP2PComm and
 * libopenh264) and the cameras it reaches: a Robolectric shadow that replaces the static block (no
 * library is loaded, m_bInitOK starts false) and the natives that the app calls. Cameras (SimCamera)
 * come from stubs/data/cameras.txt or a test's addCamera(); each handle that the app adds is a
 * connection to one of them, by UID, user and password. Status, config answers, media, images,
 * records, downloads and search results go through nvcP2PComm's callbacks on the stand-in's own
 * thread, as the library's do; status changes dropped while m_bInitOK is false are told again once
 * it is true. Argument orders follow the callers (AddNewP2PDevice/UpdateP2PDevice, setDevAccessPwd,
 * setVideoEncodeInfor, setP2PDecoderWorkMode). Test hooks: addCamera, setNetwork, triggerAlarm,
 * talkBytes, settle, reset.
 */
package standin;

import com.zenvonia.p2pComm.P2PCommDef;
import com.zenvonia.p2pComm.P2PDataAlarmConfig;
import com.zenvonia.p2pComm.P2PDataAlarmValue;
import com.zenvonia.p2pComm.P2PDataDDNSCfg;
import com.zenvonia.p2pComm.P2PDataDevIPInfor;
import com.zenvonia.p2pComm.P2PDataEMailCfg;
import com.zenvonia.p2pComm.P2PDataEMailTestRes;
import com.zenvonia.p2pComm.P2PDataFTPTestRes;
import com.zenvonia.p2pComm.P2PDataFtpCfg;
import com.zenvonia.p2pComm.P2PDataIRLedConfig;
import com.zenvonia.p2pComm.P2PDataNTPCfg;
import com.zenvonia.p2pComm.P2PDataRecFileInfor;
import com.zenvonia.p2pComm.P2PDataRecFileItem;
import com.zenvonia.p2pComm.P2PDataRecPlayMediaInfor;
import com.zenvonia.p2pComm.P2PDataSDCardRecCfg;
import com.zenvonia.p2pComm.P2PDataUserItem;
import com.zenvonia.p2pComm.P2PDataWifiApItem;
import com.zenvonia.p2pComm.P2PDataWifiInfor;
import com.zenvonia.p2pComm.P2PDevMediaType;
import com.zenvonia.p2pComm.nvcP2PComm;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

@Implements(value = nvcP2PComm.class, isInAndroidSdk = false)
public class ShadowNvcP2PComm
{
	static final int TICK = 200, ST_CONNECTING = P2PCommDef.P2PDEV_STATUS_CONNECTING,
			ST_ONLINE = P2PCommDef.P2PDEV_STATUS_ONLINE, ST_DOWN = P2PCommDef.P2PDEV_STATUS_DISCONNECTED;
	static final byte[] NONE = new byte[0];

	/** One handle: the app's connection to a camera. */
	static class Conn
	{
		final int m_h;
		String m_uid, m_user, m_pwd, m_recPath;
		SimCamera m_cam;
		P2PDataUserItem m_login;
		int m_status, m_err, m_told = -1, m_link, m_live, m_frm;	// m_live bits: 1 video, 2 audio, 4 talk
		long m_retryAt, m_since, m_recAt;	// m_recAt: when the recording started (its clip's time 0)
		DataOutputStream m_rec;
		final List<Object[]> m_dl = new ArrayList<>();	// downloads: { SD file, local file, position }
		Play m_play;	// SD card file playing remotely

		Conn(int h)
		{
			m_h = h;
		}
	}

	/** A clip being played: by a local player index, or remotely from a handle's SD card. */
	static class Play
	{
		final SimCamera.Clip m_clip;
		final int m_id;
		final boolean m_remote;
		int m_pos, m_next;
		boolean m_paused;

		Play(SimCamera.Clip c, int id, boolean remote)
		{
			m_clip = c;
			m_id = id;
			m_remote = remote;
		}

		void seek(int tmv)
		{
			m_pos = Math.max(0, tmv);
			for (m_next = 0; m_next < m_clip.m_recs.size() && (Integer) m_clip.m_recs.get(m_next)[1] < m_pos; m_next++)
				;
		}
	}

	static final List<SimCamera> m_cams = new ArrayList<>();
	static final List<String[]> m_aps = new ArrayList<>();	// { ssid, signal } in the cameras' reach
	static final Map<Integer, Conn> m_conns = new LinkedHashMap<>();
	static final Map<Integer, Play> m_players = new HashMap<>();
	static boolean m_loaded, m_wcfgOK;
	static int m_nextHandle = 1, m_decMode, m_decHandle;
	static byte[] m_lastPlayed;
	static String m_wcfgUid, m_wcfgSsid;
	static long m_wcfgAt;
	static ScheduledExecutorService m_ex;

	// ---- test hooks

	/** Adds (or replaces) a camera; model HD or SD; net lan, wan, off or new (see cameras.txt). */
	public static synchronized void addCamera(String uid, String user, String pwd, String model, String net)
	{
		cams().removeIf(k -> k.m_uid.equalsIgnoreCase(uid));
		SimCamera k = new SimCamera(uid, user, pwd, model, net, 192 | 168 << 8 | 1 << 16 | (101 + m_cams.size()) << 24);
		if (!net.equals("new") && !m_aps.isEmpty())
			k.m_ssid = m_aps.get(0)[0];
		m_cams.add(k);
	}

	/** Moves a camera to another network state (lan, wan, off, new); connections follow. */
	public static synchronized void setNetwork(String uid, String net)
	{
		cam(uid).m_net = net;
	}

	/** The camera reports an alarm with three images to each connection: almType 1 motion, 2 PIR,
	 * 3 input or 5 voice while its alarm settings have that alarm on; 4, the doorbell button, always. */
	public static void triggerAlarm(String uid, int almType)
	{
		synchronized (ShadowNvcP2PComm.class)
		{
			if (cam(uid) == null)
				throw new IllegalArgumentException("no camera " + uid);
		}
		later(0, () ->
		{
			List<Runnable> ev = new ArrayList<>();
			synchronized (ShadowNvcP2PComm.class)
			{
				SimCamera k = cam(uid);
				if (!k.alarmOn(almType))
					return;
				int id = ++k.m_msgSeq, tm = (int) (System.currentTimeMillis() / 1000);
				for (Conn c : m_conns.values())
					for (int i = 0; c.m_status == ST_ONLINE && c.m_cam == k && i < 3; i++)
					{
						int h = c.m_h, idx = i;
						byte[] j = k.jpeg(System.currentTimeMillis() + i * 500);
						ev.add(() -> nvcP2PComm.Callback_OnRecvP2PDevImageFrame(h, 0, id, tm, almType, 1, 3, 0, idx, j));
					}
			}
			ev.forEach(ShadowNvcP2PComm::run);
		});
	}

	/** Bytes of talk audio that the camera has received. */
	public static synchronized int talkBytes(String uid)
	{
		return cam(uid).m_talkBytes;
	}

	/** Returns once the stand-in's thread has made the callbacks already due (an alarm's images). */
	public static void settle()
	{
		try
		{
			ex().submit(() -> {}).get(10, TimeUnit.SECONDS);
		}
		catch (Exception e)
		{
			throw new IllegalStateException("P2P stand-in busy", e);
		}
	}

	/** Back to a freshly loaded library and the data file's cameras. */
	public static synchronized void reset()
	{
		if (m_ex != null)
			m_ex.shutdownNow();
		m_ex = null;
		for (Conn c : m_conns.values())
			stopRec(c, new ArrayList<>());
		m_conns.clear();
		m_players.clear();
		m_loaded = m_wcfgOK = false;
		m_wcfgUid = null;
		m_lastPlayed = null;
		m_decMode = 0;
		nvcP2PComm.m_bInitOK = false;
	}

	// ---- state

	static List<SimCamera> cams()
	{
		if (!m_loaded)
		{
			m_loaded = true;
			m_cams.clear();
			m_aps.clear();
			try
			{
				for (String l : Files.readAllLines(Paths.get("stubs/data/cameras.txt"), StandardCharsets.UTF_8))
				{
					String[] f = l.trim().split("\\|");
					if (f[0].equals("wifi") && f.length == 3)
						m_aps.add(new String[] { f[1], f[2] });
					else if (f[0].equals("camera") && f.length >= 6 && f.length <= 8)
					{
						addCamera(f[1], f[2], f[3], f[4], f[5]);
						cam(f[1]).m_clock = f.length > 6 ? Long.parseLong(f[6]) * 60000 : 0;
						cam(f[1]).m_mngPwd = f.length > 7 ? f[7] : "";
					}
				}
			}
			catch (IOException e)
			{
				System.err.println("P2P stand-in: no camera data: " + e);
			}
		}
		return m_cams;
	}

	static SimCamera cam(String uid)
	{
		for (SimCamera k : cams())
			if (k.m_uid.equalsIgnoreCase(uid))
				return k;
		return null;
	}

	static Conn on(int h)
	{
		Conn c = m_conns.get(h);
		return c != null && c.m_status == ST_ONLINE ? c : null;
	}

	static synchronized ScheduledExecutorService ex()
	{
		if (m_ex == null)
		{
			m_ex = Executors.newSingleThreadScheduledExecutor(r ->
			{
				Thread t = new Thread(r, "P2P stand-in");
				t.setDaemon(true);
				return t;
			});
			m_ex.scheduleWithFixedDelay(ShadowNvcP2PComm::tick, TICK, TICK, TimeUnit.MILLISECONDS);
		}
		return m_ex;
	}

	static void later(int ms, Runnable r)
	{
		ex().schedule(() -> run(r), ms, TimeUnit.MILLISECONDS);
	}

	static void run(Runnable r)
	{
		try
		{
			r.run();
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
	}

	static void post(List<Runnable> ev)
	{
		if (!ev.isEmpty())
			later(0, () -> ev.forEach(ShadowNvcP2PComm::run));
	}

	/** Answers a request with the config data type that its screen waits for. */
	static int answer(int h, int type)
	{
		if (on(h) == null)
			return -1;
		later(100, () -> nvcP2PComm.CallBack_OnRecvP2PDevConfigData(h, type));
		return 0;
	}

	static <T> T rd(int h, T o)
	{
		Conn c = on(h);
		return c == null ? o : SimCamera.copy(c.m_cam.cfg(o.getClass()), o);
	}

	static int wr(int h, Object o)
	{
		Conn c = on(h);
		if (c == null)
			return -1;
		SimCamera.copy(o, c.m_cam.cfg(o.getClass()));
		return 0;
	}

	static File file(String path)
	{
		File f = new File(path);
		if (f.getParentFile() != null)
			f.getParentFile().mkdirs();
		return f;
	}

	static void set(Conn c, int status, int err, long retryAt)
	{
		c.m_status = status;
		c.m_err = err;
		c.m_retryAt = retryAt;
	}

	static void drop(Conn c, int status, int err, long retryAt, List<Runnable> ev)
	{
		c.m_live = 0;
		c.m_play = null;
		stopRec(c, ev);
		set(c, status, err, retryAt);
	}

	/** drop() outside the stand-in's tick: its events are posted. */
	static void close(Conn c, int status, long retryAt)
	{
		List<Runnable> ev = new ArrayList<>();
		drop(c, status, 0, retryAt, ev);
		post(ev);
	}

	static void restart(Conn c)
	{
		close(c, ST_CONNECTING, System.currentTimeMillis() + 500);
		ex();
	}

	static void stopRec(Conn c, List<Runnable> ev)
	{
		if (c.m_rec == null)
			return;
		try
		{
			c.m_rec.close();
		}
		catch (IOException e)
		{
		}
		c.m_rec = null;
		int h = c.m_h;
		String p = c.m_recPath;
		ev.add(() -> nvcP2PComm.Callback_OnP2PDevRecordStatusChanged(h, p, 0));
	}

	static void connect(Conn c, long now)
	{
		SimCamera k = cam(c.m_uid);
		c.m_login = k == null ? null : k.login(c.m_user, c.m_pwd);
		if (k == null || !k.reachable(now))
			set(c, ST_DOWN, P2PCommDef.P2PDEV_ERR_OFFLINE, now + 2000);
		else if (c.m_login == null)
			set(c, ST_DOWN, P2PCommDef.P2PDEV_ERR_PASSWORD, Long.MAX_VALUE);
		else
		{
			set(c, ST_ONLINE, 0, 0);
			c.m_cam = k;
			c.m_since = now;
			c.m_link = link(k);
		}
	}

	static int link(SimCamera k)
	{
		return k.m_net.equals("wan") ? P2PCommDef.P2PDEV_LINK_P2P : P2PCommDef.P2PDEV_LINK_LAN;
	}

	static List<String[]> aps(SimCamera k)
	{
		List<String[]> l = new ArrayList<>(m_aps);
		if (k.m_ssid.length() > 0 && l.stream().noneMatch(a -> a[0].equals(k.m_ssid)))
			l.add(new String[] { k.m_ssid, "70" });
		return l;
	}

	// ---- the stand-in's thread: connections, media, downloads, players, smart Wi-Fi config

	static void tick()
	{
		List<Runnable> ev = new ArrayList<>();
		synchronized (ShadowNvcP2PComm.class)
		{
			long now = System.currentTimeMillis();
			SimCamera wk = m_wcfgUid == null ? null : cam(m_wcfgUid);
			if (wk != null && !m_wcfgOK && now >= m_wcfgAt && (wk.m_net.equals("new") || wk.m_net.equals("lan")))
			{
				wk.m_ssid = m_wcfgSsid;
				wk.m_net = "lan";
				m_wcfgOK = true;
			}
			for (SimCamera k : cams())
			{
				k.m_tilt += (k.m_cruise & 1) * 4;
				k.m_pan += (k.m_cruise & 2) * 2;
			}
			for (Conn c : m_conns.values())
				step(c, now, ev);
			m_players.values().removeIf(p -> advance(p, ev));
		}
		ev.forEach(ShadowNvcP2PComm::run);
	}

	static void step(Conn c, long now, List<Runnable> ev)
	{
		int h = c.m_h;
		if (c.m_status == ST_ONLINE && !c.m_cam.reachable(now))
			drop(c, ST_DOWN, P2PCommDef.P2PDEV_ERR_OFFLINE, now + 2000, ev);
		else if (c.m_status != ST_ONLINE && now >= c.m_retryAt)
			connect(c, now);
		if (nvcP2PComm.m_bInitOK && c.m_told != c.m_status)
		{
			int st = c.m_told = c.m_status;
			ev.add(() -> nvcP2PComm.Callback_OnP2PDeviceStatusChanged(h, st));
		}
		if (c.m_status != ST_ONLINE)
			return;
		SimCamera k = c.m_cam;
		int w = k.m_media.vdFrame_Width, hi = k.m_media.vdFrame_Height, tm = (int) (now - c.m_since), id = ++c.m_frm;
		try
		{
			if ((c.m_live & 1) != 0 || c.m_rec != null)
			{
				int[] px = k.picture(w, hi, now);
				if ((c.m_live & 1) != 0 && (m_decMode != 1 || m_decHandle == h))
				{
					byte[][] p = SimCamera.yuv(px, w, hi);
					ev.add(() -> nvcP2PComm.Callback_OnP2PDevRecvVideoData(h, id, tm, w, hi, w * hi * 3 / 2, 0, p[0], p[1], p[2]));
				}
				if (c.m_rec != null)
					SimCamera.Clip.write(c.m_rec, 1, (int) (now - c.m_recAt), w, hi, SimCamera.jpeg(px, w, hi));
			}
			if ((c.m_live & 2) != 0 || c.m_rec != null)
			{
				byte[] a = k.pcm(8000 * TICK / 1000);
				if ((c.m_live & 2) != 0)
				{
					ev.add(() -> nvcP2PComm.Callback_OnP2PDevRecvAudioData(h, id, tm, a));
					if (id % 5 == 0)
					{
						P2PDataAlarmValue v = k.cfg(P2PDataAlarmValue.class);
						v.ALMTYPE = 3;	// the sound level that voice detection hears
						v.Tag = k.m_level;
						ev.add(() -> nvcP2PComm.CallBack_OnRecvP2PDevConfigData(h, nvcP2PComm.DEVCFG_DATATYPE_RESP_ALARM_VAL));
					}
				}
				if (c.m_rec != null)
					SimCamera.Clip.write(c.m_rec, 2, (int) (now - c.m_recAt), 0, 0, a);
			}
		}
		catch (IOException e)
		{
			stopRec(c, ev);
		}
		if (c.m_play != null && advance(c.m_play, ev))
			c.m_play = null;
		if (!c.m_dl.isEmpty())
		{
			Object[] d = c.m_dl.get(0);
			String src = (String) d[0];
			SimCamera.Clip f = k.sdFile(src);
			if (f == null)
			{
				c.m_dl.remove(0);	// no longer on the card
				return;
			}
			byte[] b = f.bytes();
			int pos = (Integer) d[2] > b.length ? 0 : (Integer) d[2], n = Math.min(64 << 10, b.length - pos);
			try (RandomAccessFile o = new RandomAccessFile(file((String) d[1]), "rw"))
			{
				o.seek(pos);
				o.write(b, pos, n);
				o.setLength(pos + n);
			}
			catch (IOException e)
			{
				return;	// tried again on the next tick
			}
			d[2] = pos + n;
			boolean done = pos + n >= b.length;
			if (done)
				c.m_dl.remove(0);
			ev.add(() -> nvcP2PComm.CallBack_OnP2PDevDownloadEvent(h, done ? 2 : 1, src, pos + n, n));
		}
	}

	/** Plays one tick of a clip; true at its end. */
	static boolean advance(Play p, List<Runnable> ev)
	{
		if (p.m_paused)
			return false;
		p.m_pos += TICK;
		int id = p.m_id, w = p.m_clip.m_w, h = p.m_clip.m_h, end = p.m_pos;
		for (List<Object[]> r = p.m_clip.m_recs; p.m_next < r.size() && (Integer) r.get(p.m_next)[1] < p.m_pos; p.m_next++)
		{
			Object[] o = r.get(p.m_next);
			int type = (Integer) o[0], tm = (Integer) o[1];
			byte[] d = (byte[]) o[2];
			if (type == 1)
				m_lastPlayed = d;
			if (p.m_remote)
				ev.add(() -> nvcP2PComm.CallBack_OnRecvP2PSDCardPlayFrame(id, 0, type, d, d.length, tm, 1, NONE, NONE, w, h));
			else
				ev.add(() -> nvcP2PComm.CallBack_OnRecvP2PPlayerFrameData(id, type, d, d.length, tm, 1, null, null, w, h));
		}
		if (p.m_next < p.m_clip.m_recs.size())
			return false;
		if (p.m_remote)	// a one-byte frame ends a remote play
			ev.add(() -> nvcP2PComm.CallBack_OnRecvP2PSDCardPlayFrame(id, 0, 1, new byte[1], 1, end, 1, NONE, NONE, w, h));
		else
			ev.add(() -> nvcP2PComm.CallBack_OnRecvP2PPlayerStatueChanged(id, 0));
		return true;
	}

	// ---- natives: library, connections

	@Implementation
	protected static void __staticInitializer__()
	{
		nvcP2PComm.m_bInitOK = false;
	}

	@Implementation
	protected static synchronized int InitP2PServer(String host, String hostKey, String appKey, String appToken, short port, int flag)
	{
		ex();
		return 0;
	}

	@Implementation
	protected static synchronized void DestoryP2PComm()
	{
		for (Conn c : m_conns.values())
			close(c, 0, Long.MAX_VALUE);
		m_conns.clear();
		m_players.clear();
	}

	@Implementation
	protected static synchronized int ResetNetworkCnnt(int flag)
	{
		m_conns.values().forEach(ShadowNvcP2PComm::restart);
		return 0;
	}

	@Implementation
	protected static int setH264DecoderMode(int type)
	{
		return 0;
	}

	@Implementation
	protected static int ELAINGetProtoVersion()
	{
		return 1;
	}

	/** The callers pass (uid, password, user). */
	@Implementation
	protected static synchronized int AddNewP2PDevice(String uid, String pwd, String user)
	{
		Conn c = new Conn(m_nextHandle++);
		m_conns.put(c.m_h, c);
		UpdateP2PDevice(c.m_h, uid, pwd, user);
		return c.m_h;
	}

	@Implementation
	protected static synchronized int UpdateP2PDevice(int h, String uid, String pwd, String user)
	{
		Conn c = m_conns.get(h);
		if (c == null)
			return -1;
		// The same UID, user and password keep the connection as it is (the add screens update each poll).
		if (uid.equals(c.m_uid) && pwd.equals(c.m_pwd) && user.equals(c.m_user))
			return 0;
		c.m_uid = uid;
		c.m_pwd = pwd;
		c.m_user = user;
		restart(c);
		return 0;
	}

	@Implementation
	protected static synchronized int DeleteP2PDevice(int h)
	{
		Conn c = m_conns.remove(h);
		if (c != null)
			close(c, 0, Long.MAX_VALUE);
		return 0;
	}

	@Implementation
	protected static synchronized int reConnectDevice(int h)
	{
		return closeDeviceConnection(h);
	}

	@Implementation
	protected static synchronized int closeDeviceConnection(int h)
	{
		Conn c = m_conns.get(h);
		if (c == null)
			return -1;
		restart(c);
		return 0;
	}

	@Implementation
	protected static synchronized int getP2PDeviceStatus(int h)
	{
		Conn c = m_conns.get(h);
		return c == null ? 0 : c.m_status;
	}

	@Implementation
	protected static synchronized int getP2PDeviceLastError(int h)
	{
		Conn c = m_conns.get(h);
		return c == null ? 0 : c.m_err;
	}

	@Implementation
	protected static synchronized int resetP2PDeviceLastError(int h)
	{
		Conn c = m_conns.get(h);
		if (c != null)
			c.m_err = 0;
		return 0;
	}

	@Implementation
	protected static int setP2PDeviceType(int h, int type)
	{
		return 0;
	}

	@Implementation
	protected static synchronized int setP2PDevLastMsgID(int h, int lastMsgID, int lastMsgTMV)
	{
		Conn c = m_conns.get(h);
		SimCamera k = c == null ? null : cam(c.m_uid);
		if (k != null)
			k.m_msgSeq = Math.max(k.m_msgSeq, lastMsgID);
		return 0;
	}

	@Implementation
	protected static int getDevP2PVersion(int h)
	{
		return 2;
	}

	@Implementation
	protected static synchronized int getP2PDeviceOnlineUserCnt(int h)
	{
		Conn c = on(h);
		return c == null ? 0 : (int) m_conns.values().stream().filter(o -> o.m_status == ST_ONLINE && o.m_cam == c.m_cam).count();
	}

	@Implementation
	protected static synchronized int getP2PDeviceLinkMode(int h)
	{
		Conn c = on(h);
		return c == null ? 0 : c.m_link;
	}

	/** 1 asks for the relay (over the internet only); anything else the camera's own link. */
	@Implementation
	protected static synchronized int setDevP2PLinkMode(int h, int mode)
	{
		Conn c = on(h);
		if (c == null)
			return -1;
		c.m_link = mode == 1 && link(c.m_cam) != P2PCommDef.P2PDEV_LINK_LAN ? P2PCommDef.P2PDEV_LINK_RELAY : link(c.m_cam);
		return 0;
	}

	@Implementation
	protected static synchronized int reqP2PDeviceRelayData(int h, int relayIdx)
	{
		return on(h) == null ? -1 : 1;
	}

	/** The signed-in user's group (1 admin, 2 user, 3 guest), -1 when not signed in. */
	@Implementation
	protected static synchronized int getP2PDevAccoInfor(int h)
	{
		Conn c = on(h);
		return c == null ? -1 : c.m_login.Group;
	}

	/** 0 when the camera has a manage password, -1 when not. */
	@Implementation
	protected static synchronized int haveDevManagePwd(int h)
	{
		Conn c = on(h);
		return c != null && c.m_cam.m_mngPwd.length() > 0 ? 0 : -1;
	}

	/** 0 for the camera's manage password, -1 for anything else. */
	@Implementation
	protected static synchronized int validDevManagePwd(int h, String pwd)
	{
		Conn c = on(h);
		return c != null && c.m_cam.m_mngPwd.length() > 0 && c.m_cam.m_mngPwd.equals(pwd) ? 0 : -1;
	}

	@Implementation
	protected static synchronized int doDevReboot(int h)
	{
		Conn c = on(h);
		if (c == null)
			return -1;
		c.m_cam.m_downUntil = System.currentTimeMillis() + 5000;
		return 0;
	}

	// ---- natives: live media, talk, snapshot, record

	@Implementation
	protected static synchronized int reqP2PDeviceAVMedia(int h, int mode)
	{
		Conn c = on(h);
		if (c == null)
			return -1;
		c.m_live = c.m_live & 4 | mode & 3;
		return 0;
	}

	/** 4 size (w<<16|h), 6 brightness, 7 contrast, 8 flip bits to toggle, 9 PTZ (cmd|tmv<<16). */
	@Implementation
	protected static synchronized int sendP2PDeviceMediaCmd(int h, int type, int val)
	{
		Conn c = on(h);
		if (c == null)
			return -1;
		SimCamera k = c.m_cam;
		P2PDevMediaType m = k.m_media;
		switch (type)
		{
		case 4:
			return setVideoEncodeInfor(h, 0, 0, m.vdFrame_EncodeModeIdx, val, 0);
		case 6:
			m.vdFrame_Brightness = val;
			break;
		case 7:
			m.vdFrame_Contrast = val;
			break;
		case 8:
			k.m_flip ^= val & 3;
			return 0;
		case 9:
			int cmd = val & 0xffff, step = (m.vdFrame_PTZSpeed + 1) * Math.max(1, val >>> 16) * 2;
			if (cmd == 2 || cmd == 3)
				k.m_tilt += cmd == 2 ? -step : step;
			else if (cmd == 4 || cmd == 5)
				k.m_pan += cmd == 5 ? -step : step;
			else if (cmd == 10 || cmd == 11)
				k.m_cruise ^= cmd - 9;
			else if (cmd == 15)
				m.vdFrame_PTZSpeed = val >>> 16;
			else
				k.m_cruise = 0;
			break;
		}
		later(50, () -> nvcP2PComm.Callback_OnP2PDevMediaParamsChanged(h));
		return 0;
	}

	/** The callers pass (h, 0, 0, encode level, w<<16|h, 0). */
	@Implementation
	protected static synchronized int setVideoEncodeInfor(int h, int unused, int unused2, int level, int size, int unused3)
	{
		Conn c = on(h);
		int w = size >>> 16, hi = size & 0xffff;
		if (c == null || w < 16 || hi < 16 || w > 1920 || hi > 1080)
			return -1;
		c.m_cam.m_media.vdFrame_EncodeModeIdx = level;
		c.m_cam.m_media.vdFrame_Width = w & ~1;
		c.m_cam.m_media.vdFrame_Height = hi & ~1;
		later(50, () -> nvcP2PComm.Callback_OnP2PDevMediaParamsChanged(h));
		return 0;
	}

	/** The callers pass (mode, handle): 1 decodes that handle only, 4 every handle (split view). */
	@Implementation
	protected static synchronized int setP2PDecoderWorkMode(int mode, int h)
	{
		m_decMode = mode;
		m_decHandle = h;
		return 0;
	}

	@Implementation
	protected static int setP2PDevicePlayFps(int h, int fps)
	{
		return 0;
	}

	@Implementation
	protected static synchronized P2PDevMediaType readP2PDeviceMediaParams(int h, P2PDevMediaType o)
	{
		Conn c = on(h);
		return c == null ? o : SimCamera.copy(c.m_cam.m_media, o);
	}

	@Implementation
	protected static synchronized int reqP2PDeviceTalk(int h, int talk)
	{
		Conn c = on(h);
		if (c == null)
			return -1;
		c.m_live = talk != 0 ? c.m_live | 4 : c.m_live & ~4;
		return 0;
	}

	@Implementation
	protected static synchronized int getP2PDeviceCurrLiveMode(int h)
	{
		Conn c = on(h);
		return c == null ? 0 : c.m_live;
	}

	@Implementation
	protected static synchronized int sendP2PDeviceTalkAudioData(int h, byte[] data, int len)
	{
		Conn c = on(h);
		if (c == null || (c.m_live & 4) == 0)
			return -1;
		c.m_cam.m_talkBytes += len;
		return 0;
	}

	/** Answered with an image frame of almType 0 (imgType 1: JPEG). */
	@Implementation
	protected static synchronized int requP2PDeviceSnapshotImg(int h)
	{
		Conn c = on(h);
		if (c == null)
			return -1;
		later(100, () ->
		{
			byte[] j;
			synchronized (ShadowNvcP2PComm.class)
			{
				j = c.m_cam.jpeg(System.currentTimeMillis());
			}
			nvcP2PComm.Callback_OnRecvP2PDevImageFrame(h, 0, 0, (int) (System.currentTimeMillis() / 1000), 0, 1, 1, 0, 0, j);
		});
		return 0;
	}

	/** Source 1: the handle's live picture; 0: the last frame a player showed. */
	@Implementation
	protected static synchronized int saveP2PDevSnapshot(int h, String path, int source)
	{
		Conn c = on(h);
		byte[] j = source == 0 ? m_lastPlayed : c == null ? null : c.m_cam.jpeg(System.currentTimeMillis());
		if (j == null)
			return -1;
		try
		{
			Files.write(file(path).toPath(), j);
			return 0;
		}
		catch (IOException e)
		{
			return -1;
		}
	}

	@Implementation
	protected static synchronized int recordP2PDeviceStart(int h, String path)
	{
		Conn c = on(h);
		if (c == null)
			return -1;
		List<Runnable> ev = new ArrayList<>();
		stopRec(c, ev);
		try
		{
			c.m_rec = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file(path))));
		}
		catch (IOException e)
		{
			return -1;
		}
		c.m_recPath = path;
		c.m_recAt = System.currentTimeMillis();
		ev.add(() -> nvcP2PComm.Callback_OnP2PDevRecordStatusChanged(h, path, 1));
		post(ev);
		return 0;
	}

	@Implementation
	protected static synchronized int recordP2PDeviceStop(int h)
	{
		Conn c = m_conns.get(h);
		List<Runnable> ev = new ArrayList<>();
		if (c != null)
			stopRec(c, ev);
		post(ev);
		return 0;
	}

	@Implementation
	protected static synchronized int getRecordStatus(int h)
	{
		Conn c = m_conns.get(h);
		return c != null && c.m_rec != null ? 1 : 0;
	}

	// ---- natives: local player of recorded files

	@Implementation
	protected static synchronized int ASFPlayFile(int idx, String path)
	{
		SimCamera.Clip f = SimCamera.Clip.read(path);
		if (f == null)
			return -1;
		m_players.put(idx, new Play(f, idx, false));
		later(0, () -> nvcP2PComm.CallBack_OnRecvP2PPlayerStatueChanged(idx, 1));
		return 0;
	}

	@Implementation
	protected static synchronized int ASFStopPlay(int idx)
	{
		m_players.remove(idx);
		return 0;
	}

	@Implementation
	protected static synchronized int ASFisRuning(int idx)
	{
		return m_players.containsKey(idx) ? 1 : 0;
	}

	/** 0 pauses, 1 resumes. */
	@Implementation
	protected static synchronized int ASFPausePlay(int idx, int play)
	{
		Play p = m_players.get(idx);
		if (p == null)
			return -1;
		p.m_paused = play == 0;
		return 0;
	}

	@Implementation
	protected static synchronized int ASFGetPlayFileTimeLong(int idx)
	{
		Play p = m_players.get(idx);
		return p == null ? 0 : p.m_clip.m_dur;
	}

	@Implementation
	protected static synchronized int ASFGotoTimeV(int idx, int tmv)
	{
		Play p = m_players.get(idx);
		if (p == null)
			return -1;
		p.seek(tmv);
		return 0;
	}

	@Implementation
	protected static synchronized int ASFGetPlayFileResultion(int idx)
	{
		Play p = m_players.get(idx);
		return p == null ? 0 : p.m_clip.m_w << 16 | p.m_clip.m_h;
	}

	// ---- natives: SD card, remote play, downloads

	@Implementation
	protected static synchronized int reqP2PDevSDCardRecConfig(int h)
	{
		return answer(h, nvcP2PComm.DEVCFG_DATATYPE_SDCARDREC);
	}

	@Implementation
	protected static synchronized P2PDataSDCardRecCfg readP2PDevSDCardRecCfg(int h, P2PDataSDCardRecCfg o)
	{
		Conn c = on(h);
		if (c == null)
			return o;
		SimCamera k = c.m_cam;
		rd(h, o);
		boolean fmt = System.currentTimeMillis() < k.m_formatUntil;
		o.SDCardSize = fmt ? -3 : SimCamera.SD_MB;
		o.SDCardFree = SimCamera.SD_MB - (k.sd().stream().mapToInt(SimCamera.Clip::sizeKB).sum() + 1023) / 1024;
		o.nRecStatus = !fmt && o.nRecMode == 2 ? 1 : 0;	// plan 2: all day
		return o;
	}

	@Implementation
	protected static synchronized int setP2PDevSDCardRecCfg(int h, P2PDataSDCardRecCfg o)
	{
		return wr(h, o);
	}

	@Implementation
	protected static synchronized int setP2PDevSDCardFormat(int h)
	{
		Conn c = on(h);
		if (c == null)
			return -1;
		c.m_cam.m_sd = new ArrayList<>();
		c.m_cam.m_formatUntil = System.currentTimeMillis() + 3000;
		return 0;
	}

	@Implementation
	protected static synchronized int reqP2PSDCardAllFiles(int h)
	{
		return answer(h, nvcP2PComm.DEVCFG_DATATYPE_SDIdx);
	}

	@Implementation
	protected static synchronized P2PDataRecFileInfor readP2PDevRecFileData(int h, P2PDataRecFileInfor o)
	{
		Conn c = on(h);
		if (c != null)
			o.FileCnt = c.m_cam.sd().size();
		return o;
	}

	@Implementation
	protected static synchronized P2PDataRecFileItem readP2PDevRecFileItem(int h, int i, P2PDataRecFileItem o)
	{
		Conn c = on(h);
		if (c == null || i < 0 || i >= c.m_cam.sd().size())
			return null;
		SimCamera.Clip f = c.m_cam.sd().get(i);
		o.NamePath = f.m_name;
		o.Size = f.sizeKB();
		o.RecStart = f.m_start;
		return o;
	}

	@Implementation
	protected static synchronized int delDevSDCardFile(int h, String name)
	{
		Conn c = on(h);
		return c != null && c.m_cam.sd().removeIf(f -> f.m_name.equals(name)) ? 0 : -1;
	}

	/** Nonzero is success here, as the callers read it; answered with DEVCFG_DATATYPE_REMOTE_PLAY. */
	@Implementation
	protected static synchronized int playDevSDCardRecFile(int h, String name, int startTmv)
	{
		Conn c = on(h);
		SimCamera.Clip f = c == null ? null : c.m_cam.sdFile(name);
		if (f == null)
			return 0;
		c.m_play = new Play(f, h, true);
		c.m_play.seek(startTmv);
		answer(h, nvcP2PComm.DEVCFG_DATATYPE_REMOTE_PLAY);
		return 1;
	}

	@Implementation
	protected static synchronized int playDevSDCardRecFileGoto(int h, int tmv)
	{
		Conn c = on(h);
		if (c == null || c.m_play == null)
			return 0;
		c.m_play.seek(tmv);
		return 1;
	}

	@Implementation
	protected static synchronized int stopDevSDCardRecFilePlay(int h)
	{
		Conn c = on(h);
		if (c == null)
			return 0;
		c.m_play = null;
		return 1;
	}

	@Implementation
	protected static synchronized P2PDataRecPlayMediaInfor readP2PDevRecPlayMediaInfor(int h, P2PDataRecPlayMediaInfor o)
	{
		Conn c = on(h);
		SimCamera.Clip f = c == null || c.m_play == null ? null : c.m_play.m_clip;
		o.FrmW = f == null ? 0 : f.m_w;
		o.FrmH = f == null ? 0 : f.m_h;
		o.VideoTag = f == null ? 0 : f.m_dur;
		return o;
	}

	/** Queued on the handle and copied from pos (bytes) while it is online; events 1 progress, 2 done. */
	@Implementation
	protected static synchronized int addDownloadFile(int h, String src, String dst, int pos, int limit)
	{
		Conn c = m_conns.get(h);
		if (c == null)
			return -1;
		c.m_dl.add(new Object[] { src, dst, pos });
		return 0;
	}

	@Implementation
	protected static synchronized int delDownloadFile(int h, String src)
	{
		Conn c = m_conns.get(h);
		if (c != null)
			c.m_dl.removeIf(d ->
			{
				boolean m = d[0].equals(src);
				if (m)
					new File((String) d[1]).delete();
				return m;
			});
		return 0;
	}

	// ---- natives: Wi-Fi, LAN search, smart Wi-Fi config

	@Implementation
	protected static synchronized int startP2PDevWifiScan(int h)
	{
		if (on(h) == null)
			return -1;
		later(1000, () -> nvcP2PComm.CallBack_OnRecvP2PDevConfigData(h, nvcP2PComm.DEVCFG_DATATYPE_WIFI));
		return 0;
	}

	@Implementation
	protected static synchronized P2PDataWifiInfor readP2PDevWifiInforData(int h, P2PDataWifiInfor o)
	{
		Conn c = on(h);
		if (c != null)
		{
			boolean cn = c.m_cam.m_ssid.length() > 0;
			o.number = aps(c.m_cam).size();
			o.WIFI_Connected = cn ? 1 : 0;
			o.WIFI_APEnabled = 0;
			o.WIFI_IPAddr = cn ? c.m_cam.m_ip : 0;
		}
		return o;
	}

	@Implementation
	protected static synchronized P2PDataWifiApItem readP2PDevWifiApItem(int h, int i, P2PDataWifiApItem o)
	{
		Conn c = on(h);
		List<String[]> l = c == null ? new ArrayList<>() : aps(c.m_cam);
		if (i < 0 || i >= l.size())
			return null;
		o.ssid = l.get(i)[0];
		o.Signal = Integer.parseInt(l.get(i)[1]);
		o.Connected = o.ssid.equals(c.m_cam.m_ssid) ? 1 : 0;
		return o;
	}

	/** The camera joins the network; it is away for a few seconds while it does. */
	@Implementation
	protected static synchronized int setP2PDevWifiConnect(int h, String ssid, String pwd, int keyType, int segIdx, int wifiType)
	{
		Conn c = on(h);
		if (c == null || ssid.length() == 0)
			return -1;
		c.m_cam.m_ssid = ssid;
		c.m_cam.m_downUntil = System.currentTimeMillis() + 3000;
		return 0;
	}

	/** Each camera on this LAN answers (isLanSeh 0, the value the Wi-Fi setup screen listens to). */
	@Implementation
	protected static int StartSehP2PDeviceStatus()
	{
		later(300, () ->
		{
			List<SimCamera> l = new ArrayList<>();
			synchronized (ShadowNvcP2PComm.class)
			{
				long now = System.currentTimeMillis();
				cams().stream().filter(k -> k.m_net.equals("lan") && k.reachable(now)).forEach(l::add);
			}
			for (SimCamera k : l)
				run(() -> nvcP2PComm.Callback_OnRecvP2PDevSehResult(k.m_uid, 0, 0, 0, k.m_ip, 80, 10200, 0));
		});
		return 0;
	}

	/** The camera with UID key, if it waits for Wi-Fi (or is on this LAN), joins ssid a few seconds later. */
	@Implementation
	protected static synchronized int StartWIFIConfig(String ssid, String pass, String key, int fd, int mode, int port)
	{
		m_wcfgUid = key;
		m_wcfgSsid = ssid;
		m_wcfgAt = System.currentTimeMillis() + 5000;
		m_wcfgOK = false;
		ex();
		return 0;
	}

	@Implementation
	protected static synchronized int StopWIFIConfig()
	{
		m_wcfgUid = null;
		m_wcfgOK = false;
		return 0;
	}

	/** 1 once the camera has joined the network. */
	@Implementation
	protected static synchronized int GetWIFIConfigStatus()
	{
		return m_wcfgOK ? 1 : 0;
	}

	// ---- natives: settings (each req* answered with the type its screen waits for)

	@Implementation
	protected static synchronized int reqDevAlarmConfig(int h)
	{
		return answer(h, nvcP2PComm.DEVCFG_DATATYPE_ALARM);
	}

	@Implementation
	protected static synchronized P2PDataAlarmConfig readP2PDevAlarmConfigData(int h, P2PDataAlarmConfig o)
	{
		return rd(h, o);
	}

	/** AlarmCaps stay the camera's own. */
	@Implementation
	protected static synchronized int setP2PDevAlarmConfig(int h, P2PDataAlarmConfig o)
	{
		Conn c = on(h);
		if (c == null)
			return -1;
		int caps = c.m_cam.cfg(P2PDataAlarmConfig.class).AlarmCaps;
		wr(h, o);
		c.m_cam.cfg(P2PDataAlarmConfig.class).AlarmCaps = caps;
		return 0;
	}

	@Implementation
	protected static synchronized P2PDataAlarmValue readP2PDevAlarmValue(int h, P2PDataAlarmValue o)
	{
		return rd(h, o);
	}

	@Implementation
	protected static synchronized int setupP2PDevicePushMsg(int h, int isOpen)
	{
		return on(h) == null ? -1 : 0;
	}

	@Implementation
	protected static synchronized int resetP2PDevAlarm(int h, int isHasEMail, int isHasFTP)
	{
		return on(h) == null ? -1 : 0;
	}

	@Implementation
	protected static synchronized int reqDevIRLedConfig(int h)
	{
		return answer(h, nvcP2PComm.DEVCFG_DATATYPE_IR_LED);
	}

	@Implementation
	protected static synchronized P2PDataIRLedConfig readP2PDevIRLedConfigData(int h, P2PDataIRLedConfig o)
	{
		return rd(h, o);
	}

	@Implementation
	protected static synchronized int setP2PDevIRLedConfig(int h, P2PDataIRLedConfig o)
	{
		return wr(h, o);
	}

	@Implementation
	protected static synchronized int reqDevNTPConfig(int h)
	{
		return answer(h, nvcP2PComm.DEVCFG_DATATYPE_NTP);
	}

	/** TimeV is the camera's clock. */
	@Implementation
	protected static synchronized P2PDataNTPCfg readP2PDevNTPConfigData(int h, P2PDataNTPCfg o)
	{
		Conn c = on(h);
		if (c != null)
			rd(h, o).TimeV = c.m_cam.time();
		return o;
	}

	@Implementation
	protected static synchronized int setP2PDevNTPConfig(int h, P2PDataNTPCfg o)
	{
		return wr(h, o);
	}

	/** The camera's clock is set to the phone's time (this host's). */
	@Implementation
	protected static synchronized int setDevNTPSyncTime(int h)
	{
		Conn c = on(h);
		if (c != null)
			c.m_cam.m_clock = 0;
		return answer(h, nvcP2PComm.DEVCFG_DATATYPE_NTP);
	}

	@Implementation
	protected static synchronized int reqDevEMailConfig(int h)
	{
		return answer(h, nvcP2PComm.DEVCFG_DATATYPE_EMAIL);
	}

	@Implementation
	protected static synchronized P2PDataEMailCfg readP2PDevEMailConfigData(int h, P2PDataEMailCfg o)
	{
		return rd(h, o);
	}

	/** Tag 1 sets, Tag 0 resets the settings. */
	@Implementation
	protected static synchronized int setP2PDevEMailConfig(int h, P2PDataEMailCfg o)
	{
		return wr(h, o.Tag == 0 ? new P2PDataEMailCfg() : o);
	}

	/** The camera checks its mail settings (it reaches no mail server from here). */
	@Implementation
	protected static synchronized int reqDevEMailTestRes(int h)
	{
		Conn c = on(h);
		if (c == null)
			return -1;
		P2PDataEMailCfg m = c.m_cam.cfg(P2PDataEMailCfg.class);
		boolean ok = m.Sender.contains("@") && m.GetRecevier().length > 0 && m.Smtp.contains(".") && m.Port > 0;
		for (String r : m.GetRecevier())
			ok &= r.contains("@");
		P2PDataEMailTestRes t = c.m_cam.cfg(P2PDataEMailTestRes.class);
		t.Result = ok ? 1 : 2;
		t.Msg = ok ? "" : "Mail not sent: check the sender, receivers and SMTP server";
		return answer(h, nvcP2PComm.DEVCFG_DATATYPE_RESP_EMAIL_RESP);
	}

	@Implementation
	protected static synchronized P2PDataEMailTestRes readP2PDevEMailTestResData(int h, P2PDataEMailTestRes o)
	{
		return rd(h, o);
	}

	@Implementation
	protected static synchronized int reqDevFTPConfig(int h)
	{
		return answer(h, nvcP2PComm.DEVCFG_DATATYPE_FTP);
	}

	@Implementation
	protected static synchronized P2PDataFtpCfg readP2PDevFTPConfigData(int h, P2PDataFtpCfg o)
	{
		return rd(h, o);
	}

	/** Tag 1 sets, Tag 0 resets the settings. */
	@Implementation
	protected static synchronized int setP2PDevFTPConfig(int h, P2PDataFtpCfg o)
	{
		return wr(h, o.Tag == 0 ? new P2PDataFtpCfg() : o);
	}

	/** The camera checks its FTP settings (it reaches no FTP server from here). */
	@Implementation
	protected static synchronized int reqDevFTPTestRes(int h)
	{
		Conn c = on(h);
		if (c == null)
			return -1;
		P2PDataFtpCfg f = c.m_cam.cfg(P2PDataFtpCfg.class);
		boolean ok = f.FTPServer.trim().length() > 1 && f.Port > 0 && f.Port < 65536 && f.User.length() > 0;
		P2PDataFTPTestRes t = c.m_cam.cfg(P2PDataFTPTestRes.class);
		t.Result = ok ? 1 : 2;
		t.Msg = ok ? "" : "Upload failed: check the server, port and user";
		return answer(h, nvcP2PComm.DEVCFG_DATATYPE_RESP_FTP_RESP);
	}

	@Implementation
	protected static synchronized P2PDataFTPTestRes readP2PDevFTPTestResData(int h, P2PDataFTPTestRes o)
	{
		return rd(h, o);
	}

	@Implementation
	protected static synchronized int reqDevDDNSConfig(int h)
	{
		return answer(h, nvcP2PComm.DEVCFG_DATATYPE_DDNS);
	}

	@Implementation
	protected static synchronized P2PDataDDNSCfg readP2PDevDDNSConfigData(int h, P2PDataDDNSCfg o)
	{
		return rd(h, o);
	}

	@Implementation
	protected static synchronized int setP2PDevDDNSConfig(int h, P2PDataDDNSCfg o)
	{
		return wr(h, o);
	}

	@Implementation
	protected static synchronized int reqDevIPInfor(int h)
	{
		return answer(h, nvcP2PComm.DEVCFG_DATATYPE_DEVMISC);
	}

	@Implementation
	protected static synchronized P2PDataDevIPInfor readP2PDevIPInfor(int h, P2PDataDevIPInfor o)
	{
		return rd(h, o);
	}

	@Implementation
	protected static synchronized int setP2PDevIPInfor(int h, P2PDataDevIPInfor o)
	{
		return wr(h, o);
	}

	// ---- natives: users and access password (the user table is what connections sign in with)

	@Implementation
	protected static synchronized int reqDevUserInfor(int h)
	{
		return answer(h, nvcP2PComm.DEVCFG_DATATYPE_USER_GRP);
	}

	@Implementation
	protected static int readP2PDevUserItemCount(int h)
	{
		return SimCamera.USERS;
	}

	@Implementation
	protected static synchronized P2PDataUserItem readP2PDevUserItem(int h, int i, P2PDataUserItem o)
	{
		Conn c = on(h);
		return c == null || i < 0 || i >= SimCamera.USERS ? null : SimCamera.copy(c.m_cam.m_users[i], o);
	}

	@Implementation
	protected static synchronized int resetP2PDevUserInfor(int h)
	{
		Conn c = on(h);
		if (c == null)
			return -1;
		c.m_cam.m_newUsers = SimCamera.noUsers();
		return 0;
	}

	@Implementation
	protected static synchronized int setP2PDevUserItem(int h, int i, P2PDataUserItem o)
	{
		Conn c = on(h);
		if (c == null || c.m_cam.m_newUsers == null || i < 0 || i >= SimCamera.USERS)
			return -1;
		c.m_cam.m_newUsers[i] = SimCamera.copy(o, new P2PDataUserItem());
		return 0;
	}

	@Implementation
	protected static synchronized int saveP2PDevUserInfor(int h)
	{
		Conn c = on(h);
		if (c == null || c.m_cam.m_newUsers == null)
			return -1;
		c.m_cam.m_users = c.m_cam.m_newUsers;
		c.m_cam.m_newUsers = null;
		return 0;
	}

	/** The callers pass (h, new password, old password, user); a wrong old password gives -2. */
	@Implementation
	protected static synchronized int setDevAccessPwd(int h, String newPwd, String oldPwd, String user)
	{
		Conn c = on(h);
		if (c == null)
			return -1;
		P2PDataUserItem u = c.m_cam.login(user, oldPwd);
		if (u == null)
			return -2;
		u.Pwd = newPwd;
		return 0;
	}
}
