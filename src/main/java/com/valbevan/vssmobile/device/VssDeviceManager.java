/*
 * Keeps an in-memory list of Channel devices in step with local storage, the native DevicesManager
 * registrations and, when an account is logged in, the cloud VssManager. login2 loads the stored
 * devices, registers each one that has an address, and logs in on a background thread. When the
 * listener reports a successful login, onVssLogin requests the server list. onGetDevices merges
 * that list through syncDevices, tells listeners and the push registry, then answers every Handler
 * that refreshDevices queued. deviceLock guards the list and its registrations, and requestLock
 * guards the single in-flight list request; add, modify and delete each run on their own thread
 * and report back through a Handler.
 */
package com.valbevan.vssmobile.device;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import com.valbevan.mobilelogic.DevicesManager;
import com.valbevan.mobilelogic.LOGIC_DEVICE_LOGIN_PARAM;
import com.valbevan.mobilelogic.LOGIC_DEVICE_STATE;
import com.valbevan.mobilelogic.LOGIC_SERVER_STATE;
import com.valbevan.mobilelogic.Logic;
import com.valbevan.mobilelogic.LogicListener;
import com.valbevan.mobilelogic.VSS_LOGIN_BY_THIRD_PARTY_PARAM;
import com.valbevan.mobilelogic.VSS_LOGIN_PARAM;
import com.valbevan.mobilelogic.VSS_RESULT;
import com.valbevan.mobilelogic.VssDeviceListener;
import com.valbevan.mobilelogic.VssManager;
import com.valbevan.mobilelogic.VssManagerListener;
import com.valbevan.vssmobile.database.ChannelRepository;
import com.valbevan.vssmobile.database.ChannelStore;
import com.valbevan.vssmobile.media.AudioDecoder;
import com.valbevan.vssmobile.playdata.Channel;
import com.valbevan.vssmobile.push.PushRegistry;
import com.valbevan.vssmobile.utils.AppConfig;
import com.valbevan.vssmobile.utils.BitmapLoader;
import com.valbevan.vssmobile.utils.JsonUtils;
import com.valbevan.vssmobile.utils.AppSettings;
import com.valbevan.vssmobile.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VssDeviceManager extends BaseManager implements LogicListener, VssDeviceListener, VssManagerListener
{
	/**
	 * A non-empty value is the only test isLoggedIn uses, so this field alone decides cloud versus
	 * local mode and which store is written.
	 */
	private String userName;
	private String password;
	/**
	 * Session or account id; login2 sets it from the account argument, and setSessionId replaces
	 * it. It is sent with getDevices and delete requests.
	 */
	private String token;
	private Context context;
	
	/**
	 * Used only as a monitor; new String() makes a distinct object that no interned literal
	 * elsewhere can share. Hold it while reading or changing devices.
	 */
	private String deviceLock = new String();
	/**
	 * Master list whose entries are live objects; public getters hand out copies so callers cannot
	 * change this state without the lock.
	 */
	private List<Channel> devices = new ArrayList<Channel>();
	
	/**
	 * Guards devicesRequesting and pendingHandlers so at most one getDevices call is in flight and
	 * each waiting handler is answered once.
	 */
	private String requestLock = new String();
	private boolean devicesRequesting = false;
	private List<Handler> pendingHandlers = new ArrayList<Handler>();
	
	@Override
	public void onServerStateChange(LOGIC_SERVER_STATE state)
	{
	}

	/**
	 * On success it marks a request in flight and asks for the device list; a failed login changes
	 * nothing.
	 */
	@Override
	public void onVssLogin(int err)
	{
		if (err == 0)
		{
			try
			{
				synchronized (requestLock)
				{
					// The flag is set inside the same lock before the call, so a concurrent
					// refreshDevices only queues its handler instead of sending a second request.
					devicesRequesting = true;
					VssManager.instance().getDevices(this.token, 0);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onGetDevices(String devices, int err)
	{
		try
		{
			// state -3 in the first entry is treated as success
			try
			{
				JSONArray array = new JSONArray(devices);
				if(array.length() > 0)
				{
					JSONObject object = (JSONObject) array.get(0);
					int state = object.getInt("state");
					if(state == -3)
					{
						err = 0;
					}
				}
			}
			catch(JSONException e)
			{
				
			}
			
			// After the override above, a non-zero err with a first entry of state -3 still
			// merges. Unparsable text keeps the caller's err.
			if (err == 0)
			{
				ArrayList<Channel> devicesAdded = new ArrayList<Channel>();
				ArrayList<Channel> devicesDeleted = new ArrayList<Channel>();
				ArrayList<Channel> devicesModified = new ArrayList<Channel>();
				
				// Returns without touching the three lists when not logged in, so nothing below
				// fires in local mode.
				syncDevices(devices, devicesAdded, devicesDeleted, devicesModified);
				
				if (!devicesAdded.isEmpty() || !devicesDeleted.isEmpty())
				{
					DeviceChangeNotifier.getInstance().notifyDevicesChanged(devicesAdded, devicesDeleted);
				}
				
				if (devicesAdded.size() > 0)
				{
					List<String> uuids = new ArrayList<String>();
					for (Channel device : devicesAdded)
					{
						uuids.add(device.getUuid());
					}
					// Code 0 registers the added uuids and code 1, below, removes the deleted
					// ones.
					PushRegistry.sendDeviceIds(uuids, 0, context);
				}
				
				if (devicesDeleted.size() > 0)
				{
					List<String> uuids = new ArrayList<String>();
					for (Channel device : devicesDeleted)
					{
						uuids.add(device.getUuid());
					}
					PushRegistry.sendDeviceIds(uuids, 1, context);
				}
				
				if (devicesModified.size() > 0)
				{ 
					// Every device that matched the server list lands in devicesModified, even one
					// with no field changed, so this runs whenever any device survives the merge.
					PushRegistry.sendDevices(devicesModified, context); 
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// Runs in finally so that handlers queued during the request are still answered, and
			// the flag cleared, even if the merge throws; they receive err after the -3 override.
			synchronized (requestLock)
			{
				if (pendingHandlers != null)
				{
					for (Handler handler : pendingHandlers)
					{
						StringUtils.sendResult(handler, err);
					}
					pendingHandlers.clear();
				}
				devicesRequesting = false;
			}
		}
	}

	/**
	 * Matches by did, the DevicesManager handle; events for unknown handles are ignored. Going
	 * online also records the channel count as a decimal string.
	 */
	@Override
	public void onDeviceStateChange(int vssHandle, LOGIC_DEVICE_STATE state)
	{
		try
		{
			synchronized (deviceLock)
			{
				Channel device = findByDid(vssHandle);
				if (device != null)
				{
					if (state.online)
					{
						device.setChannelCount("" + state.channels);
						device.setOnline("1");
					}
					else
					{
						device.setOnline("0");
					}
					saveDevice(device);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Writes to ChannelStore for an account session and ChannelRepository in local mode, matching
	 * where login2 loaded the list from.
	 */
	private void saveDevice(Channel device)
	{
		if(isLoggedIn())
		{
			ChannelStore.getInstance().updateChannel(device);
		}
		else
		{
			ChannelRepository.updateChannel(device);
		}
	}
	
	/**
	 * Returns the new device id produced by the chosen store; callers set it on the Channel before
	 * registering with DevicesManager.
	 */
	private String insertDevice(Channel device)
	{
		if(isLoggedIn())
		{
			return ChannelStore.getInstance().insertChannel(device);
		}
		else
		{
			return ChannelRepository.insertChannel(device);
		}
	}
	
	/**
	 * A non-numeric id becomes -1 before the delete call.
	 */
	private void removeFromStore(String deviceid)
	{
		if(isLoggedIn())
		{
			ChannelStore.getInstance().deleteChannel(StringUtils.toInt(deviceid, -1));
		}
		else
		{
			ChannelRepository.deleteChannel(StringUtils.toInt(deviceid, -1));
		}
	}

	@Override
	public void onAddDevice(int err)
	{
		
	}

	@Override
	public void onModifyDevice(int err)
	{
		
	}

	@Override
	public void onDeleteDevice(int err)
	{
		
	}
	
	@Override
	public void onUploadFavorites(int err)
	{
		
	}
	
	@Override
	public void onDownloadFavorites(String favorites, int err)
	{
		
	}

	@Override
	public void setContext(Context context)
	{
		this.context = context;
		
	}
	
	/**
	 * Deep-copies each element with copyFrom, then bubble-sorts by name with String.compareTo. It
	 * swaps only when a name is strictly greater, so equal names keep their order. Uppercase sorts
	 * first: names b, A, a become A, a, b. A null source gives an empty list.
	 */
	private ArrayList<Channel> copyAndSort(List<Channel> srcList)
	{
		ArrayList<Channel> desList = new ArrayList<Channel>();
		ArrayList<Channel> list = new ArrayList<Channel>();
		
		if(srcList != null)
		{
			for(Channel elem : srcList)
			{
				Channel des = new Channel();
				des.copyFrom(elem);
				list.add(des);
			}
			
			for (int i = 0; i < list.size()-1; i++)
	        {  
	            for (int j = 0; j < list.size()-1 - i; j++) 
	            {
	                if (list.get(j).getName().compareTo(list.get(j+1).getName()) > 0 )
	                {  
	                	Channel temp = list.get(j);
	                	list.set(j, list.get(j+1));
	                	list.set(j+1, temp); 
	                }
	            }  
	        } 
			
			desList.clear();
			desList.addAll(list);
		}
		
		return desList;
	}
	
	/**
	 * Calls logout first so earlier registrations, the list and credentials are cleared before the
	 * new session's devices are loaded.
	 */
	@Override
	public void login2(Context context, final VSS_LOGIN_BY_THIRD_PARTY_PARAM thirdPartyParam, final String account, final String user, final String pwd, final Handler handler)
	{
		logout();
		userName = user;
		password = pwd;
		token = account;
		
		DeviceChangeNotifier.getInstance().registerLogicListener(this);
		DeviceChangeNotifier.getInstance().registerVssManagerListener(this);
		VssManager.instance().setDeviceListener(this);
		
		synchronized(deviceLock)
		{
			// Local mode reads the repository; an account session reads ChannelStore using the
			// stored context field rather than the argument.
			if (!isLoggedIn())
			{
				devices = copyAndSort(ChannelRepository.getAllChannels());
			}
			else
			{
				devices = copyAndSort(ChannelStore.getInstance(this.context).getAllChannels());
			}
			
			for(Channel device : devices)
			{
				LOGIC_DEVICE_LOGIN_PARAM loginParam = buildLoginParam(device);
				// A device with no address stays in the list but is not registered, so its did is
				// not set here.
				if(loginParam.ip != null && !loginParam.ip.equals(""))
				{
					DevicesManager.instance().addDevice(device.getDeviceId(), loginParam);
					device.setDid(DevicesManager.instance().getDid(device.getDeviceId()));
				}
			}
		}
		
		// The storage type follows the session: 0 (ChannelStore) with an account, 1
		// (ChannelRepository) in local mode.
		final AppSettings settings = AppSettings.getInstance(context);
		settings.setStorageType(isLoggedIn() ? 0 : 1);
		settings.flush();
		
		// The login calls block with a 30000 timeout, so they run off the caller's thread. Server
		// types 1 and 3 to 5 log in only when thirdPartyParam is non-null, otherwise err stays 0;
		// type 6 logs in with user and password; any other type skips login.
		new Thread()
		{
			@Override
			public void run()
			{
				int err = 0;
				if (isLoggedIn())
				{
					switch (AppSettings.getInstance(VssDeviceManager.this.context).getServerType())
					{
					case 1:
						{
							if(thirdPartyParam != null)
							{
								err = VssManager.instance().loginByThirdParty(thirdPartyParam, 30000);
							}
							break;
						}
					case 3:
					case 4:
					case 5:
						{
							if(thirdPartyParam != null)
							{
								err = VssManager.instance().loginByThirdParty(thirdPartyParam, 30000);
							}
							break;
						}
					case 6:
						{
							VSS_LOGIN_PARAM loginParam = new VSS_LOGIN_PARAM();
							loginParam.user = userName;
							loginParam.pwd = password;
							// Fixed host and port for the type 6 account login.
							loginParam.server = "www.camera-cloud.example";
							loginParam.port = 80;
							
							err = VssManager.instance().login(loginParam, 30000);
							break;
						}
					default:
						break;
					}
				}
				
				// A cloud login that succeeds sets the home mode to 0 (an account).
				if (err == 0 && isLoggedIn())
				{
					settings.setHomeMode(0);
					settings.flush();
				}
				
				// The handler always gets a result, including 0 in local mode where no login is
				// attempted.
				StringUtils.sendResult(handler, err);
			}
		}.start();	
	}
	
	/**
	 * Clears registrations, the list and credentials under deviceLock, then ends the cloud
	 * session; token is left unchanged.
	 */
	@Override
	public void logout()
	{
		synchronized (deviceLock)
		{
			DevicesManager.instance().clearDevices();
			devices.clear();
			userName = "";
			password = "";
		}
		VssManager.instance().logout();
	}
	
	
	@Override
	public void setSessionId(String sessionid)
	{
		if (this.token != sessionid)
		{
			this.token = sessionid;
		}
	}
	
	/**
	 * In local mode it replies 0 at once. Logged in, it sends a list request only if none is in
	 * flight and queues the handler once, using List.contains, so onGetDevices answers it.
	 */
	@Override
	public void refreshDevices(Handler handler)
	{
		Logic.instance().refresh(false);
		
		if (isLoggedIn())
		{
			synchronized (requestLock)
			{
				if (!devicesRequesting)
				{
					VssManager.instance().getDevices(token, 0);
					devicesRequesting = true;
				}
				
				if (!pendingHandlers.contains(handler))
				{
					pendingHandlers.add(handler);
				}
			}
		}
		else
		{
			StringUtils.sendResult(handler, 0);
		}
	}
	
	@Override
	public List<Channel> getDeviceList()
	{
		// Returns a sorted copy so callers can iterate without holding deviceLock.
		synchronized (deviceLock)
		{
			return copyAndSort(devices);
		}
	}
	
	private boolean isLoggedIn()
	{
		if(userName != null)
		{
			return !userName.isEmpty();
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Type 0 connects by IP and type 2 by domain, both with protocol 0 and the port parsed with a
	 * fallback of 8000, so a port of "abc" gives 8000. Type 1 and any unknown type use protocol 1,
	 * the uuid as address, port 0 and an empty user.
	 */
	private LOGIC_DEVICE_LOGIN_PARAM buildLoginParam(Channel device)
	{
		LOGIC_DEVICE_LOGIN_PARAM loginParam = new LOGIC_DEVICE_LOGIN_PARAM();
		if(device.getDeviceType() == 1)
		{
			loginParam.protocol = 1;
			loginParam.ip = device.getUuid();
			loginParam.port = 0;
			loginParam.user = "";
			loginParam.pwd = device.getPassword();
		}
		else if(device.getDeviceType() == 0)
		{
			loginParam.protocol = 0;
			loginParam.ip = device.getIp();
			loginParam.port = StringUtils.toInt(device.getPort(), 8000);
			loginParam.user = device.getUserName();
			loginParam.pwd = device.getPassword();
		}
		else if(device.getDeviceType() == 2)
		{
			loginParam.protocol = 0;
			loginParam.ip = device.getDomain();
			loginParam.port = StringUtils.toInt(device.getPort(), 8000);
			loginParam.user = device.getUserName();
			loginParam.pwd = device.getPassword();
		}
		else
		{
			loginParam.protocol = 1;
			loginParam.ip = device.getUuid();
			loginParam.port = 0;
			loginParam.user = "";
			loginParam.pwd = device.getPassword();
		}
		return loginParam;
	}
	
	/**
	 * Merges the device list returned by the server into the local list and
	 * collects the added, deleted and modified devices.
	 */
	private boolean syncDevices(String retDevices, ArrayList<Channel> addedDevices, ArrayList<Channel> deletedDevices,
				ArrayList<Channel> modifiedDevices)
	{
		// Devices are matched by uuid. onGetDevices reads only the three output lists, not this
		// return value.
		boolean changed = false;

		if (!isLoggedIn())
		{
			return changed;
		}

		synchronized (deviceLock)
		{
			// tmpOldDevices is a snapshot, so removing from devices inside the loop does not
			// disturb the iteration.
			List<Channel> tmpNewDevices = JsonUtils.parseChannels(retDevices);
			List<Channel> tmpOldDevices = new ArrayList<Channel>();
			tmpOldDevices.addAll(devices);

			for (Channel oldDevice : tmpOldDevices)
			{
				Channel foundDevice = null;
				for (Channel newDevice : tmpNewDevices)
				{
					if (oldDevice.getUuid().equals(newDevice.getUuid()))
					{
						foundDevice = newDevice;
						break;
					}
				}

				// A deleted device is dropped from the list, the store and DevicesManager, in that
				// order.
				if (null == foundDevice) // device deleted
				{
					devices.remove(oldDevice);
					removeFromStore(oldDevice.getDeviceId());
					DevicesManager.instance().delDevice(oldDevice.getDeviceId());
					changed = true;
					if (deletedDevices != null)
					{
						deletedDevices.add(oldDevice);
					}
				}
				else // device changed
				{
					// Only a password change re-registers with DevicesManager and refreshes the
					// did; a name change only sets changed.
					if(!oldDevice.getPassword().equals(foundDevice.getPassword()))
					{
						oldDevice.setPassword(foundDevice.getPassword());
						DevicesManager.instance().modifyDevice(oldDevice.getDeviceId(),buildLoginParam(oldDevice));
						oldDevice.setDid(DevicesManager.instance().getDid(oldDevice.getDeviceId()));
						changed = true;
					}
					if (!oldDevice.getName().equals(foundDevice.getName()))
					{
						changed = true;
					}
					oldDevice.setName(foundDevice.getName());
					oldDevice.setPassword(foundDevice.getPassword());
					oldDevice.setServerInfo(foundDevice.getServerInfo());
					oldDevice.setServerState(foundDevice.getServerState());
					
					// Each matched device is saved and reported as modified whether or not any
					// field differed.
					saveDevice(oldDevice);
					if (modifiedDevices != null)
					{
						Channel device = new Channel();
						device.copyFrom(oldDevice);
						modifiedDevices.add(device);
					}
				}
			}

			for (Channel newDevice : tmpNewDevices)
			{
				boolean found = false;
				for (Channel oldDevice : tmpOldDevices)
				{
					if (oldDevice.getUuid().equals(newDevice.getUuid()))
					{
						found = true;
						break;
					}
				}

				// device added
				if (!found)
				{
					changed = true;
					devices.add(newDevice);

					// The new device is stored first because DevicesManager is keyed by the id
					// insertDevice returns.
					newDevice.setDeviceId(insertDevice(newDevice));
					DevicesManager.instance().addDevice(newDevice.getDeviceId(),buildLoginParam(newDevice));
					newDevice.setDid(DevicesManager.instance().getDid(newDevice.getDeviceId()));

					if (addedDevices != null)
					{
						Channel device = new Channel();
						device.copyFrom(newDevice);
						addedDevices.add(device);
					}
				}
			}
		}

		return changed;
	}
	
	@Override
	public void addDeviceAsync(final Channel device, final Handler handler)
	{
		new Thread()
		{
			@Override
			public void run()
			{
				int err = 0;
				if(isLoggedIn())
				{
					// An addType of 1, or one that fails to parse and defaults to 1, is sent as 2;
					// every other value is sent as 1.
					int type = StringUtils.toInt(device.getAddType(), 1);
					if (type == 1) type = 2; else type = 1;
					
					final String strToken = VssManager.instance().getToken();
					
					String request = JsonUtils.buildAddRequest(
							strToken,
							device.getUuid(),
							device.getName(), 
							device.getPassword(),
							type
							);
					
					err = VssManager.instance().addDevice(request, 30000).err;
				}
				
				if(err == 0)
				{
					synchronized(deviceLock)
					{
						String newDeviceId = "";
						Channel tmpDevice = new Channel();
						// A copy is stored so the caller's Channel is not shared with the list. On
						// success the message carries what 0 and the new id as obj.
						tmpDevice.copyFrom(device);
						devices.add(tmpDevice);
						
						newDeviceId = insertDevice(tmpDevice);
						tmpDevice.setDeviceId(newDeviceId);
						
						DevicesManager.instance().addDevice(tmpDevice.getDeviceId(), buildLoginParam(tmpDevice));
						tmpDevice.setDid(DevicesManager.instance().getDid(tmpDevice.getDeviceId()));
						
						Message message = new Message();
						message.what = err;
						message.obj = newDeviceId;
						StringUtils.sendMessage(handler, message);
					}
				}
				else
				{
					StringUtils.sendResult(handler, err);
				}
			}
		}.start();
	}
	
	@Override
	public void modifyDeviceAsync(final Channel device, final Handler handler)
	{
		new Thread()
		{
			@Override
			public void run()
			{
				int err = 0;
				if (isLoggedIn())
				{
					// This lookup returns a copy taken under the lock; the device is looked up
					// again under deviceLock below because it may have been deleted meanwhile.
					Channel oldDevice = getDeviceById(device.getDeviceId());
					if(oldDevice == null)
					{
						StringUtils.sendResult(handler, -1);
					}
					else
					{
						String oldReq = JsonUtils.buildModifyRequest(VssManager.instance().getToken(), oldDevice, StringUtils.toInt(oldDevice.getAddType(), 1) == 1 ? 2 : 1);
						String newReq = JsonUtils.buildModifyRequest(VssManager.instance().getToken(), device, StringUtils.toInt(device.getAddType(), 1) == 1 ? 2 : 1);
						
						// The server is called only when the built requests differ, so an edit to
						// fields the request leaves out updates local state without a network
						// call.
						if(!oldReq.equals(newReq))
						{
							err = VssManager.instance().modifyDevice(newReq, 30000).err;
						}
						
						if(err == 0)
						{
							synchronized(deviceLock)
							{
								Channel tmpDevice = findByDeviceId(device.getDeviceId());
								if(tmpDevice == null)
								{
									StringUtils.sendResult(handler, -1);
								}
								else
								{
									tmpDevice.copyFrom(device);
									saveDevice(tmpDevice);
								
									DevicesManager.instance().modifyDevice(tmpDevice.getDeviceId(), buildLoginParam(tmpDevice));
									tmpDevice.setDid(DevicesManager.instance().getDid(tmpDevice.getDeviceId()));
									StringUtils.sendResult(handler, 0);
								}
							}
						}
						else
						{
							StringUtils.sendResult(handler, err);
						}
					}
				}
				else
				{
					// Local mode applies the same update, store write and re-registration without
					// contacting the server, replying -1 when the id is unknown.
					synchronized(deviceLock)
					{
						Channel tmpDevice = findByDeviceId(device.getDeviceId());
						if(tmpDevice == null)
						{
							StringUtils.sendResult(handler, -1);
						}
						else
						{
							tmpDevice.copyFrom(device);
							saveDevice(tmpDevice);
							
							DevicesManager.instance().modifyDevice(tmpDevice.getDeviceId(), buildLoginParam(tmpDevice));
							tmpDevice.setDid(DevicesManager.instance().getDid(tmpDevice.getDeviceId()));
							
							StringUtils.sendResult(handler, 0);
						}
					}
				}
			}
		}.start();
	}
	
	@Override
	public void deleteDeviceAsync(final String deviceid, final Handler handler)
	{
		new Thread()
		{
			@Override
			public void run()
			{
				// The message always carries deviceid as obj; what ends as 0, -1 for an unknown
				// id, or the server's error.
				Message message = new Message();
				message.obj = deviceid;
				message.what = 0;
				
				// do/while(false) lets each failure break out and skip the local removal after
				// sending its reply.
				do
				{
					if (isLoggedIn())
					{
						Channel oldDevice = getDeviceById(deviceid);
						if(oldDevice == null)
						{
							message.what = -1;
							StringUtils.sendMessage(handler, message);
							break;
						}
						else
						{
							// The request carries both VssManager's token and this class's session
							// token.
							String request = JsonUtils.buildDeleteRequest(VssManager.instance()
									.getToken(), token, oldDevice.getUuid());
							int err = VssManager.instance().deleteDevice(request, 30000).err;

							if (err != 0)
							{
								message.what = err;
								StringUtils.sendMessage(handler, message);
								break;
							}
						}
					}
					
					synchronized (deviceLock)
					{
						Channel tmpDevice = findByDeviceId(deviceid);
						if (tmpDevice == null)
						{
							message.what = -1;
							StringUtils.sendMessage(handler, message);
							break;
						}
						else
						{
							removeFromStore(deviceid);
							DevicesManager.instance().delDevice(deviceid);
							devices.remove(tmpDevice);

							StringUtils.sendMessage(handler, message);
						}
					}

				} while (false);
			}
		}.start();
	}
	
	@Override
	public int getDid(String deviceid)
	{
		return DevicesManager.instance().getDid(deviceid);
	}
	
	/**
	 * Returns the live element, so callers must hold deviceLock; public variants copy it.
	 */
	private Channel findByDid(int vssHandle)
	{
		for(Channel device : devices)
		{
			if(device.getDid() == vssHandle)
			{
				return device;
			}
		}
		return null;
	}
	
	@Override
	public Channel getDeviceByDid(int vssHandle)
	{
		synchronized(deviceLock)
		{
			Channel elem = findByDid(vssHandle);
			if(elem == null)
			{
				return null;
			}
			Channel tmp = new Channel();
			tmp.copyFrom(elem);
			return tmp;
		}
	}
	
	private Channel findByUuid(String uuid)
	{
		for(Channel device : devices)
		{
			if(device.getUuid().equals(uuid))
			{
				return device;
			}
		}
		return null;
	}
	
	@Override
	public Channel getDeviceByUuid(String uuid)
	{
		synchronized (deviceLock)
		{
			Channel elem = findByUuid(uuid);
			if (elem == null)
			{
				return null;
			}
			
			Channel tmp = new Channel();
			tmp.copyFrom(elem);
			return tmp;
		}
	}

	private Channel findByDeviceId(String deviceid)
	{
		for (Channel device : devices)
		{
			if (device.getDeviceId().equals(deviceid))
			{
				return device;
			}
		}
		return null;
	}
	
	@Override
	public Channel getDeviceById(String deviceid)
	{
		synchronized (deviceLock)
		{
			Channel elem = findByDeviceId(deviceid);
			if (elem == null)
			{
				return null;
			}
			
			Channel tmp = new Channel();
			tmp.copyFrom(elem);
			return tmp;
		}
	}
	
	/**
	 * Decodes the base64 avatar field to a Bitmap and saves it as the user's head image. The
	 * handler gets the download error as what and the bitmap, or null when the field is missing,
	 * empty or undecodable, as obj.
	 */
	@Override
	public void downloadAvatar(final Handler handler)
	{
		new Thread()
		{
			@Override
			public void run()
			{
				VSS_RESULT result = VssManager.instance().downloadPicture(30000);
				Bitmap bitmap = null;

				if (result.err == 0)
				{
					String strAvatar = null;
					try
					{
						JSONObject obj = new JSONObject(result.str);
						strAvatar = obj.getString("avatar");
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}

					if (strAvatar != null && strAvatar.length() > 0)
					{
						try
						{
							byte[] bts = Base64.decode(strAvatar,
									Base64.DEFAULT);
							bitmap = BitmapFactory.decodeByteArray(bts, 0,
									bts.length);

							// Updates the global avatar path before saving, so it changes even if
							// the save then fails.
							AppConfig.avatarPath = AudioDecoder.getRootPath() +
									"/" +
									userName +
									"_headimage.jpeg";
							BitmapLoader.saveBitmap(bitmap, AppConfig.avatarPath);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				}

				Message message = new Message();
				message.what = result.err;
				message.obj = bitmap;
				StringUtils.sendMessage(handler, message);

			}
		}.start();
		

	}
	
	/**
	 * Reads the state field from the same picture download; a null or unparsable body, or a
	 * missing field, returns -4.
	 */
	@Override
	public int fetchLoginState()
	{
		VSS_RESULT result = VssManager.instance().downloadPicture(30000);
		int loginState = -4;

		try
		{
			JSONObject obj = new JSONObject(result.str);
			loginState = obj.getInt("state");
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return -4;
		}

		return loginState;
	}
}
