/*
 * Routes each decoded telegram (DenbunData) to the listener singleton that matches it. The route
 * is chosen by formatType, which is 2 or 3, and by the second command byte. For formatType 2 most
 * branches first send a reply telegram through DataManager.sendData and then notify a listener;
 * for formatType 3 most branches forward the result and, for transfers made of several blocks,
 * request the next block. The static flags, the single ThreadRegularSend and the block counters in
 * DenbunData are shared by all calls. regularSend and initData are the two helpers that resume
 * periodic sending and reset transfer state after a branch finishes or fails.
 */
package jp.co.belnonex.ten.driversupport.API;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.Arrays;

import jp.co.belnonex.ten.driversupport.API.returndata.COMMON_RESULT;
import jp.co.belnonex.ten.driversupport.API.returndata.CONNECT_DATA;
import jp.co.belnonex.ten.driversupport.API.returndata.DISCONNECT_DATA;
import jp.co.belnonex.ten.driversupport.API.returndata.DRIVE_CONFIRM_DATA;
import jp.co.belnonex.ten.driversupport.API.returndata.DRIVE_INFO_DATA;
import jp.co.belnonex.ten.driversupport.API.returndata.DRIVE_INFO_REQUEST_RESULT;
import jp.co.belnonex.ten.driversupport.API.returndata.EVENT_DATA;
import jp.co.belnonex.ten.driversupport.API.returndata.EVENT_LIST_DATA;
import jp.co.belnonex.ten.driversupport.API.returndata.EVENT_NOTICE_DATA;
import jp.co.belnonex.ten.driversupport.API.returndata.MAINTENANCE_MODE_END_NOTICE_ANSIN_DATA;
import jp.co.belnonex.ten.driversupport.API.returndata.MAINTENANCE_MODE_RESULT;
import jp.co.belnonex.ten.driversupport.API.returndata.MOVEMENT_NOTICE_DATA;
import jp.co.belnonex.ten.driversupport.API.returndata.RELEASE_DELETE_BLOCK_MOVIE_DATA;
import jp.co.belnonex.ten.driversupport.API.returndata.RELEASE_DELETE_BLOCK_RESULT;
import jp.co.belnonex.ten.driversupport.API.returndata.SDCARD_FORMAT_NOTICE;
import jp.co.belnonex.ten.driversupport.API.returndata.SETTING_FILE_DATA;
import jp.co.belnonex.ten.driversupport.API.returndata.SETTING_FILE_SEND_DATA;
import jp.co.belnonex.ten.driversupport.API.returndata.SET_DELETE_BLOCK_MOVIE_DATA;
import jp.co.belnonex.ten.driversupport.API.returndata.SET_DELETE_BLOCK_RESULT;
import jp.co.belnonex.ten.driversupport.API.returndata.SET_POSITION_ALARM_RESULT;
import jp.co.belnonex.ten.driversupport.API.returndata.WARNING_NOTICE_DATA;
import jp.co.belnonex.ten.driversupport.datacontrol.API.CommonSendData;
import jp.co.belnonex.ten.driversupport.datacontrol.API.DenbunData;
import jp.co.belnonex.ten.driversupport.datacontrol.API.DriveInfoRetain;
import jp.co.belnonex.ten.driversupport.datacontrol.API.FileReceiveRetain;
import jp.co.belnonex.ten.driversupport.datacontrol.API.SettingInfoReq;
import jp.co.belnonex.ten.driversupport.datacontrol.API.ThreadRegularSend;
import jp.co.belnonex.ten.driversupport.datautil.API.Bytes;
import jp.co.belnonex.ten.driversupport.datautil.API.DenbunConst;
import jp.co.belnonex.ten.driversupport.socketcontrol.API.DataManager;

/**
 * 送信先で取得したデータ
 * @class RecieveData
 * @brief 送信先で取得したデータ
 */
public class RecieveData {
	
	/**
	 * Payload passed to the sendData calls for replies that carry no data of their own; nothing in
	 * this class assigns it, so those calls pass null.
	 */
	private Object obj =null;
	
	/**
	 * Stays true until the first successful confirm response in maintenance mode reports that the
	 * switch is complete. It is set back to true wherever maintenanceFlg is cleared, so the next
	 * maintenance entry reports completion again.
	 */
	protected static boolean maintenanceLocateInfoFlg = true;
	/**
	 * Set to true when the periodic thread is created or a guarded image transfer finishes, and
	 * set to false by the periodic handlers when msg.arg1 is 0; in this class it is otherwise only
	 * logged.
	 */
	public static boolean regularPosted = false;
	/**
	 * The one periodic sender, created the first time a LOCATE_CONFI or CONNECTION_CONFIRM
	 * response arrives while it is null. After that it is only resumed, so the handler and request
	 * template it was built with stay in use.
	 */
	private static ThreadRegularSend trs = null;
	/**
	 * Gates starting or resuming the periodic thread after confirm responses outside maintenance
	 * mode. A periodic handler clears it on a nonzero result, and the catch block also checks it
	 * before resuming.
	 */
	public static boolean regularFlg = true;
	/**
	 * Set when a MAINTENANCE_REQ response carries code 0x00 or 0x01. It changes how
	 * CONNECTION_ANSIN, LOCATE_CONFI and CONNECTION_CONFIRM responses are handled, and several end
	 * paths clear it.
	 */
	public static boolean maintenanceFlg = false;
	/**
	 * Replaced on every confirm response while regularFlg is set, but an existing trs keeps the
	 * handler it was given when it was created.
	 */
	private static Handler _handler;
	
	/**
	 * 電文データを返却用データに変換する。
	 * 
	 * @param returnData 電文データ
	 */
	protected void changeDenbunToReturnData(DenbunData returnData){
		// Every branch runs inside this single try. A wrong returnObj type (ClassCastException), a
		// null did, or a null unboxed value ends up in the catch at the bottom, which logs the
		// error, may resume periodic sending, and always resets the block state.
		try{
			// These branches handle telegrams the other side sends on its own. Each reply uses the
			// same arguments 4.0F, 3000 and (short) 3 apart from the payload and the type.
			if(returnData.formatType == 2){ //イベント伝送

				// Only index 1 of commandbyteData is compared, each time with element 0 of a
				// DenbunType constant. The first match wins, and a byte that matches no constant
				// falls through with no reply and no callback.
				if(returnData.commandbyteData[1] == DenbunConst.DenbunType.DISCON_END_INFO[0]){ //切断終了通知

					/*
					 * 詳細データ保持領域設定
					 * 「切断終了通知応答電文」の送信を行う
					 * 切断終了通知をDISCONNECT_DATAで通知する。
					 */
					if(returnData.did != null){
						// did is optional for this notice; when it is absent the retained drive
						// info in DriveInfoRetain is left as it was.
						setDinf(returnData.did);
					}
					// The reply's handler is empty, so the disconnect listener below is notified
					// whatever the outcome of the reply.
					DataManager.sendData(obj,DenbunConst.DenbunType.DISCON_END_INFO,4.0F,3000,(short) 3, new Handler(Looper.myLooper()){
						@Override
						public void handleMessage(Message msg){
							// 送信処理
						}
					});
					DISCONNECT_DATA r = (DISCONNECT_DATA) returnData.returnObj;
					ConnectDR.getInstance().disConnectDRNotice.onReceived(r);

				}else if(returnData.commandbyteData[1] == DenbunConst.DenbunType.EVENT_NOTICE[0]){ //イベント発生通知
					// 応答を送信し、詳細データを付加してイベント発生を通知する
					EVENT_NOTICE_DATA r = (EVENT_NOTICE_DATA) returnData.returnObj;
					// The picture ID is taken from the notice so it can go back as the payload of
					// the reply.
					Byte bPictureID = r.bPictureID;

					// No null check here: a notice without did throws inside setDinf, so no reply
					// is sent and the listener is not called.
					setDinf(returnData.did);


					DataManager.sendData(bPictureID, DenbunConst.DenbunType.EVENT_NOTICE,4.0F,3000,(short) 3, new Handler(Looper.myLooper()){
						@Override
						public void handleMessage(Message msg){
							// 送信処理
						}
					});
					// Builds a new notice object rather than changing r, combining the drive
					// fields from did with the picture ID and name from r.
					EVENT_NOTICE_DATA data = didToEnd(returnData.did,r);
					EventNotice.getInstance().eventNotice.onRecieved(data);
				}else if(returnData.commandbyteData[1] == DenbunConst.DenbunType.SETINFO_SEND_DRIVE[0]){ //設定情報データ伝送(自発)
					// When blnFileRecieveSuccess is false the telegram is only logged as retry
					// data; no reply is sent and no counter is reset.
					FileReceiveRetain returnObj = (FileReceiveRetain) returnData.returnObj;
					if(returnObj.blnFileRecieveSuccess){
						// When the reply finishes, its handler clears lSetInfCounter, resumes
						// periodic sending, and reports msg.arg1 to the event list listener or the
						// setting file listener, chosen by blnEvenList.
						DataManager.sendData(returnData.returnObj, DenbunConst.DenbunType.SETINFO_SEND_DRIVE,4.0F,3000,(short) 3, new Handler(Looper.myLooper()){
							@Override
							public void handleMessage(Message msg){
								DenbunData.lSetInfCounter = -1L;
								regularSend();
								if(DenbunData.blnEvenList){
									EVENT_LIST_DATA data = new EVENT_LIST_DATA();
									data.nResultCode = msg.arg1;

									EventList.getInstance().eventListData.onResult(data);
								}else{
									SETTING_FILE_DATA data = new SETTING_FILE_DATA();
									data.nRecievedResult = msg.arg1;
									GetDriveSettingData.getInstance().getDriveSettingData.onResult(data);
								}

							}
						});
						// When blnSetInf is set, the finished result in returnObj._obj is
						// delivered at once. The reply handler above can later call the same
						// listener again with the send outcome, so a listener may receive two
						// callbacks.
						if(returnObj.blnSetInf){
							regularSend();
							DenbunData.lSetInfCounter = -1L;
							if(DenbunData.blnEvenList){
								// If _obj is not of the expected type the cast throws and the
								// listener gets a fresh object with code -10 instead. finally runs
								// initData on both paths.
								try{
									regularSend();
									EVENT_LIST_DATA data =  (EVENT_LIST_DATA) returnObj._obj;
									EventList.getInstance().eventListData.onResult(data);
								}catch(Exception e){
									e.printStackTrace();
									EVENT_LIST_DATA data =  new EVENT_LIST_DATA();
									data.nResultCode = -10;
									EventList.getInstance().eventListData.onResult(data);
								}finally{
									initData();		
								}
							}else{
								try{
									regularSend();
									SETTING_FILE_DATA data =  (SETTING_FILE_DATA) returnObj._obj;
									GetDriveSettingData.getInstance().getDriveSettingData.onResult(data);
								}catch(Exception e){
									e.printStackTrace();
									SETTING_FILE_DATA data = new SETTING_FILE_DATA();
									data.nRecievedResult = -10;
									GetDriveSettingData.getInstance().getDriveSettingData.onResult(data);
								}finally{
									initData();	
								}
							}

						}
					}
					else{
						Log.w("APIL","リトライデータ");
					}


				}else if(returnData.commandbyteData[1] == DenbunConst.DenbunType.EVENTDATA_DRI[0]){ //イベント影像伝送
					// This branch uses the same success and retry split as the setting file
					// transfer, but with the protected image counter lHogoRecieveCounter.
					FileReceiveRetain returnObj = (FileReceiveRetain) returnData.returnObj;
					if(returnObj.blnFileRecieveSuccess){
						// The reply is sent only for a block that arrived intact; its handler
						// reports msg.arg1 through the EventData listener.
						DataManager.sendData(returnData.returnObj, DenbunConst.DenbunType.EVENTDATA_DRI,4.0F,3000,(short) 3 ,new Handler(Looper.myLooper()){
							@Override
							public void handleMessage(Message msg){
								DenbunData.lHogoRecieveCounter = -1;
								regularSend();
								EVENT_DATA data = new EVENT_DATA();
								data.nResultCode = msg.arg1;
								EventData.getInstance().eventDataReq.onResult(data);
							}
						});

					}
					// Runs only when this block was received successfully. Completion needs
					// both the period number and the block number to equal their totals.
					if(returnObj.blnFileRecieveSuccess && returnObj.lAllPeriod == returnObj.lSendPeriod)//現在受信中の一連ブロック番号と全ブロック番号が同じだったら
					{
						// The block number is read as an unsigned short. For example, with
						// lAllPeriod 2 and nAllDataBlock 5, completion fires only on the block
						// where lSendPeriod is 2 and the block number is 5; every earlier block
						// only sends its reply.
						if(returnObj.nAllDataBlock == Bytes.convertByteToUShort(returnObj.bSendDataBlockNum)){//受信中ブロックと全ブロックが数が同じだったら

							EVENT_DATA data = new EVENT_DATA();
							// An error code of 0 reports success with the first picture ID byte
							// and strHogoDataDir. A nonzero code passes only that code; in both
							// cases the counter is reset and periodic sending resumes.
							if(returnObj.nErrorCode == 0){
								regularSend();
								DenbunData.lHogoRecieveCounter = -1;
								data.bPictureID = returnObj.bPictureID[0];
								data.strPictureFullPath = DenbunData.strHogoDataDir;                                  
								data.nResultCode = 0;    //読込完了

								EventData.getInstance().eventDataReq.onResult(data);
							}
							else{
								data.nResultCode = returnObj.nErrorCode;
								regularSend();
								DenbunData.lHogoRecieveCounter = -1;
								EventData.getInstance().eventDataReq.onResult(data);
							}
						}
					}
				}else if(returnData.commandbyteData[1] == DenbunConst.DenbunType.DRI_GUARD_IMAGEDATA[0]){ //ドライブレコーダ→タッチタブレット(画像データ受信応答)
					// This matches the event image branch, except that the completion check is
					// nested inside the success check and the directory path is included on the
					// error path too.
					FileReceiveRetain returnObj = (FileReceiveRetain) returnData.returnObj;
					if(returnObj.blnFileRecieveSuccess){
						DataManager.sendData(returnData.returnObj, DenbunConst.DenbunType.DRI_GUARD_IMAGEDATA,4.0F,3000,(short) 3 ,new Handler(Looper.myLooper()){
							@Override
							public void handleMessage(Message msg){
								DenbunData.lHogoRecieveCounter = -1;
								regularSend();
								EVENT_DATA data = new EVENT_DATA();
								data.nResultCode = msg.arg1;
								data.strPictureFullPath = DenbunData.strHogoDataDir;
								EventData.getInstance().eventDataReq.onResult(data);
							}
						});
						// The period check must hold before the block total is compared, so only
						// the last block of the last period completes the transfer.
						if(returnObj.lAllPeriod == returnObj.lSendPeriod)//現在受信中の一連ブロック番号と全ブロック番号が同じだったら
						{
							if(returnObj.nAllDataBlock == Bytes.convertByteToUShort(returnObj.bSendDataBlockNum)){//受信中ブロックと全ブロックが数が同じだったら

								Log.d("保護済み","読込み完了"+returnObj.nErrorCode);
								EVENT_DATA data = new EVENT_DATA();
								if(returnObj.nErrorCode == 0){
									// Marked as posted before regularSend resumes the thread; a
									// periodic handler clears it again when a send returns 0.
									regularPosted = true;
									regularSend();

									DenbunData.lHogoRecieveCounter = -1;
									data.bPictureID = returnObj.bPictureID[0];
									data.strPictureFullPath = DenbunData.strHogoDataDir;	
									data.nResultCode = 0;
									EventData.getInstance().eventDataReq.onResult(data);
								}
								else{
									data.nResultCode = returnObj.nErrorCode;
									data.strPictureFullPath = DenbunData.strHogoDataDir;
									regularSend();
									DenbunData.lHogoRecieveCounter = -1;
									EventData.getInstance().eventDataReq.onResult(data);
								}
							}
						}
					}
					else{
						Log.w("APIL","リトライデータ");
					}

				}else if(returnData.commandbyteData[1] == DenbunConst.DenbunType.SETINFO_DISSEND_NOTICE[0]){ //設定情報データ切断通知(自発)
					// The payload must be a boxed Integer; a null would throw when unboxed and go
					// to the catch block.
					final int result = (Integer) returnData.returnObj;

					// The handler reports the send outcome to the same listener that is chosen
					// again below, so the immediate result and the send result both reach it.
					DataManager.sendData(returnData.returnObj, DenbunConst.DenbunType.SETINFO_DISSEND_NOTICE,4.0F,3000,(short) 3 ,new Handler(Looper.myLooper()){
						@Override
						public void handleMessage(Message msg){
							if(DenbunData.blnEvenList){
								EVENT_DATA data = new EVENT_DATA();
								data.nResultCode = msg.arg1;
								EventData.getInstance().eventDataReq.onResult(data);
							}else{
								SETTING_FILE_DATA data = new SETTING_FILE_DATA();
								data.nRecievedResult = msg.arg1;
								GetDriveSettingData.getInstance().getDriveSettingData.onResult(data);
							}
						}
					});
					// The received result is reported at once, without waiting for the reply,
					// through EventData or GetDriveSettingData depending on blnEvenList.
					if(DenbunData.blnEvenList){
						EVENT_DATA data = new EVENT_DATA();
						data.nResultCode = result;
						EventData.getInstance().eventDataReq.onResult(data);
					}else{
						SETTING_FILE_DATA data = new SETTING_FILE_DATA();
						data.nRecievedResult = result;
						GetDriveSettingData.getInstance().getDriveSettingData.onResult(data);
					}
					regularSend();

				}else if(returnData.commandbyteData[1] == DenbunConst.DenbunType.DRI_DIS_GUARD_IMAGEDATA[0]){ //ドライブレコーダ→タッチタブレット(画像データ受信切断通知)
					// The received EVENT_DATA is given to the listener unchanged after its
					// nResultCode has been sent back as the reply payload.
					final EVENT_DATA data = (EVENT_DATA) returnData.returnObj;
					DataManager.sendData(data.nResultCode, DenbunConst.DenbunType.DRI_DIS_GUARD_IMAGEDATA,4.0F,3000,(short) 3 , new Handler(Looper.myLooper()){

						@Override
						public void handleMessage(Message msg){
							EVENT_DATA data2 = new EVENT_DATA();
							data2.nResultCode = msg.arg1;
							EventData.getInstance().eventDataReq.onResult(data2);
						}

					});
					// Called before the reply's handler fires, so the listener sees the received
					// code first and the send result second.
					EventData.getInstance().eventDataReq.onResult(data);
					regularSend();
				}else if(returnData.commandbyteData[1] == DenbunConst.DenbunType.DISRES_LIVE_IMAGEDATA[0]){ //ドライブレコーダ→ サーバクライアント(画像データ受信切断通知)
					final COMMON_RESULT data = (COMMON_RESULT) returnData.returnObj;

					// Only nResult is sent back; the live image listener then receives the
					// received result immediately and the send result later.
					DataManager.sendData(data.nResult, DenbunConst.DenbunType.DISRES_LIVE_IMAGEDATA,4.0F,3000,(short) 3 , new Handler(Looper.myLooper()){

						@Override
						public void handleMessage(Message msg){
							COMMON_RESULT data2 = new COMMON_RESULT();
							data2.nResult = msg.arg1;
							GetLiveImage.getInstance().getLiveImage.onResultRecieveImageData(data2);
						}

					});
					GetLiveImage.getInstance().getLiveImage.onResultRecieveImageData(data);
					regularSend();
				}else if(returnData.commandbyteData[1] == DenbunConst.DenbunType.DINF_DISSEND_NOTICE[0]){ //詳細データ切断通知
					final DRIVE_INFO_REQUEST_RESULT data = (DRIVE_INFO_REQUEST_RESULT) returnData.returnObj;

					// The reply carries obj rather than the received data; the drive info listener
					// then gets the received result and, later, the send outcome.
					DataManager.sendData(obj, DenbunConst.DenbunType.DINF_DISSEND_NOTICE,4.0F,3000,(short) 3, new Handler(Looper.myLooper()){

						@Override
						public void handleMessage(Message msg){
							DRIVE_INFO_REQUEST_RESULT data = new DRIVE_INFO_REQUEST_RESULT();
							data.nRecieveResult = msg.arg1;
							DriveInfoRequest.getInstance().setDriveInfoRequest.onResult(data);
						}
					});
					DriveInfoRequest.getInstance().setDriveInfoRequest.onResult(data);
					regularSend();

				}else if(returnData.commandbyteData[1] == DenbunConst.DenbunType.MOVEMENT_CHANGE[0]){ //静止中・移動中変化通知
					// Unboxed from returnObj; the reply has an empty handler, so the notice below
					// is delivered whatever the send result.
					final boolean data = (Boolean) returnData.returnObj;

					DataManager.sendData(returnData.returnObj, DenbunConst.DenbunType.MOVEMENT_CHANGE,4.0F,3000,(short) 3, new Handler(Looper.myLooper()){

						@Override
						public void handleMessage(Message msg){

						}
					});
					// Nothing beyond the reply happens when the flag is false. When it is true,
					// did is retained and classified: bType1 values 0x50, 0x51 and 0x52 go to the
					// movement listener, and every other value goes to the warning listener.
					if(data){
						setDinf(returnData.did);
						if(returnData.did.bType1 == 0x50 || returnData.did.bType1 == 0x51 || returnData.did.bType1 == 0x52) //移動通知の種類の場合
						{
							MOVEMENT_NOTICE_DATA md = new MOVEMENT_NOTICE_DATA();
							md.bType1 = returnData.did.bType1;
							md.bType2 = returnData.did.bType2;
							md.dInfData = returnData.did;
							MovementNotice.getInstance().movementNotice.onRecieved(md);
						}
						else{
							WARNING_NOTICE_DATA wn = new WARNING_NOTICE_DATA();
							wn.bType1 = returnData.did.bType1;
							wn.bType2 = returnData.did.bType2;
							wn.dInfData = returnData.did;	
							WarningNotice.getInstance().warningNotice.onRecieved(wn);
						}
					}
				}else if(returnData.commandbyteData[1] == DenbunConst.DenbunType.DINF_SEND[0]){

					// Drive info file transfer: only intact blocks are acknowledged, and unlike
					// the image branches the completion test does not check lAllPeriod.
					FileReceiveRetain returnObj = (FileReceiveRetain) returnData.returnObj ;
					if(returnObj.blnFileRecieveSuccess){
						DataManager.sendData(returnData.returnObj,DenbunConst.DenbunType.DINF_SEND,4.0F,3000,(short) 3, new Handler(Looper.myLooper()){

							@Override
							public void handleMessage(Message msg){
								DenbunData.lDInfCounter = -1L;
								regularSend();
								DRIVE_INFO_REQUEST_RESULT data = new DRIVE_INFO_REQUEST_RESULT();
								data.nRecieveResult = msg.arg1;
								data.strSaveFileFullPath = DenbunData.strDInfFilePath;
								DriveInfoRequest.getInstance().setDriveInfoRequest.onResult(data);
							}
						});
						// The block number is read here with convertByteToShort. When it equals
						// nAllDataBlock the saved path is copied into the result and then cleared,
						// so a later completion reports whatever path is set by then.
						if(returnObj.nAllDataBlock == Bytes.convertByteToShort(returnObj.bSendDataBlockNum)){
							DenbunData.lDInfCounter = -1L;
							regularSend();
							DRIVE_INFO_REQUEST_RESULT data = new DRIVE_INFO_REQUEST_RESULT();
							data.nRecieveResult = 0;
							data.strSaveFileFullPath = DenbunData.strDInfFilePath;
							DenbunData.strDInfFilePath = null;
							DriveInfoRequest.getInstance().setDriveInfoRequest.onResult(data);
						}
					}else{
						Log.w("APIL","リトライデータ");
					}

				}else if(returnData.commandbyteData[1] == DenbunConst.DenbunType.RES_LIVE_IMAGEDATA[0]){
					FileReceiveRetain returnObj = (FileReceiveRetain) returnData.returnObj ;

					// A live image block that failed is only logged; the other side is expected to
					// send it again.
					if(returnObj.blnFileRecieveSuccess){

						DataManager.sendData(returnData.returnObj,DenbunConst.DenbunType.RES_LIVE_IMAGEDATA,4.0F,3000,(short) 3, new Handler(Looper.myLooper()){

							@Override
							public void handleMessage(Message msg){
								DenbunData.lLiveDataCounter = -1L;
								regularSend();
								COMMON_RESULT data = new COMMON_RESULT();
								data.nResult = msg.arg1;
								GetLiveImage.getInstance().getLiveImage.onResultRecieveImageData(data);
							}
						});
						// On the last block the collected bytes are copied from
						// DenbunData.bImageData into RetainData.ImageData before the buffer is set
						// to null; a null buffer here would throw into the catch block.
						if(returnObj.nAllDataBlock == Bytes.convertByteToShort(returnObj.bSendDataBlockNum)){
							DenbunData.lLiveDataCounter = -1L;
							regularSend();
							RetainData.ImageData.bImageData = Bytes.copyofByteData(DenbunData.bImageData, 0, DenbunData.bImageData.length);	
							DenbunData.bImageData =null;
							COMMON_RESULT data = new COMMON_RESULT();
							data.nResult = 0;
							GetLiveImage.getInstance().getLiveImage.onResultRecieveImageData(data);
						}
					}else{
						Log.w("ライブ映像","リトライ");
					}

				}else if(returnData.commandbyteData[1] == DenbunConst.DenbunType.OUT_TRANS_NOTICE[0]){
					FileReceiveRetain returnObj = (FileReceiveRetain) returnData.returnObj ;
					// The reply is sent for every block, without checking blnFileRecieveSuccess;
					// on the last block the retained error code is reported and periodic sending
					// resumes.
					DataManager.sendData(returnData.returnObj,DenbunConst.DenbunType.OUT_TRANS_NOTICE,4.0F,3000,(short) 3, new Handler(Looper.myLooper()){
						@Override
						public void handleMessage(Message msg){
							COMMON_RESULT data = new COMMON_RESULT();
							data.nResult = msg.arg1;
							OutsideNotice.getInstance().gaibuNotice.onRecievedOutside(data);
						}
					});
					if(returnObj.nAllDataBlock == Bytes.convertByteToShort(returnObj.bSendDataBlockNum)){
						COMMON_RESULT data = new COMMON_RESULT();
						data.nResult = returnObj.nErrorCode;
						OutsideNotice.getInstance().gaibuNotice.onRecievedOutside(data);
						regularSend();
					}

				}else if(returnData.commandbyteData[1] == DenbunConst.DenbunType.OUT_TRANS_COMP[0]){
					// The final outcome of the outside transfer is delivered here after periodic
					// sending is resumed.
					COMMON_RESULT data = (COMMON_RESULT) returnData.returnObj ;
					regularSend();
					OutsideTransfer.getInstance().setOutsideTransfer.onResultOutsideTransfer(data);

				}else if(returnData.commandbyteData[1] == DenbunConst.DenbunType.SDCARD_FORMAT_NOTICE[0]){ //ＳＤカードフォーマット通知
					final SDCARD_FORMAT_NOTICE data = (SDCARD_FORMAT_NOTICE) returnData.returnObj;

					// The reply handler is empty; the SD card notice reaches its listener as soon
					// as the reply is queued.
					DataManager.sendData(returnData.returnObj, DenbunConst.DenbunType.SDCARD_FORMAT_NOTICE,4.0F,3000,(short) 3, new Handler(Looper.myLooper()){

						@Override
						public void handleMessage(Message msg){
						}
					});
					SdcardFormatNotice.getInstance().sdcardFormatNotice.onReceived(data);

				}else if(returnData.commandbyteData[1] == DenbunConst.DenbunType.MAINTENANCE_END_NOTICE_ANSIN[0]){ //メンテナンスモード終了通知
					final MAINTENANCE_MODE_END_NOTICE_ANSIN_DATA data = (MAINTENANCE_MODE_END_NOTICE_ANSIN_DATA) returnData.returnObj;

					DataManager.sendData(returnData.returnObj, DenbunConst.DenbunType.MAINTENANCE_END_NOTICE_ANSIN,4.0F,3000,(short) 3, new Handler(Looper.myLooper()){

						@Override
						public void handleMessage(Message msg){
						}
					});
					// Both maintenance flags are reset before the listener runs, so a new
					// maintenance entry will report switch completion again.
					maintenanceFlg = false;
					maintenanceLocateInfoFlg = true;
					MaintenanceModeEndNoticeAnsin.getInstance().maintenanceModeEndNoticeAnsin.onRecieved(data);
				}
			}else if(returnData.formatType == 3){
				if(returnData.commandbyteData[1] == DenbunConst.DenbunType.CONNECTION_ANSIN[0]){ //接続要求応答
					// While maintenance is pending, a response with nMode 2 starts the first
					// maintenance request: LOCATE_CONFI when productClass is 2, otherwise
					// CONNECTION_CONFIRM. Both use a retry count of 2. Any other mode reports
					// onResultConnect(false).
					CONNECT_DATA data = (CONNECT_DATA) returnData.returnObj;
					if(maintenanceFlg){
						if(data.nMode == 2){//メンテナンスモード
							if(DenbunData.productClass == 2) 
							{
								DataManager.sendData(obj,DenbunConst.DenbunType.LOCATE_CONFI,4.0F,3000,(short) 2, new Handler(Looper.myLooper()){
									@Override
									public void handleMessage(Message msg){
										// Any message to this handler ends maintenance state and
										// passes msg.arg1 to the maintenance listener.
										maintenanceFlg = false;
										maintenanceLocateInfoFlg = true;
										COMMON_RESULT result = new COMMON_RESULT();
										result.nResult = msg.arg1;
										MaintenanceModeShift.getInstance().maintenanceModeRequest.onMaintenanceModeRequest(result);
									}
								});
							}
							else 
							{
								DataManager.sendData(obj,DenbunConst.DenbunType.CONNECTION_CONFIRM,4.0F,3000,(short) 2, new Handler(Looper.myLooper()){
									@Override
									public void handleMessage(Message msg){
										maintenanceFlg = false;
										maintenanceLocateInfoFlg = true;
										COMMON_RESULT result = new COMMON_RESULT();
										result.nResult = msg.arg1;
										MaintenanceModeShift.getInstance().maintenanceModeRequest.onMaintenanceModeRequest(result);
									}
								});
							}
						}
						else{
							//異常終了にする。
							MaintenanceModeShift.getInstance().maintenanceModeRequest.onResultConnect(false);
						}
					}else{
						// Outside maintenance the connect response goes straight to the connect
						// listener.
						ConnectDR.getInstance().connectDR.onResult(data);
					}
				}else if(returnData.commandbyteData[1] == DenbunConst.DenbunType.DISCONNECTION[0]){ 
					COMMON_RESULT data = (COMMON_RESULT) returnData.returnObj;
					// The listener is notified before did is retained, so it still sees the
					// previous DriveInfoRetain snapshot.
					ConnectDR.getInstance().disConnectDR.onResult(data);
					if(returnData.did != null){
						setDinf(returnData.did);
					}
				}else if(returnData.commandbyteData[1] == DenbunConst.DenbunType.EVENTDATA_TAB[0]){//イベント影像(通信中)
					EVENT_DATA data = (EVENT_DATA) returnData.returnObj;
					// A zero result produces no callback here; only a failure is passed on.
					if(data.nResultCode != 0){
						EventData.getInstance().eventDataReq.onResult(data);
					}
				}else if(returnData.commandbyteData[1] == DenbunConst.DenbunType.TAB_GUARD_IMAGEDATA[0]){ //タッチタブレット→ドライブレコーダ(画像データ送信)

					EVENT_DATA data = (EVENT_DATA) returnData.returnObj;
					// A nonzero code is reported together with the protected data directory; a
					// zero code produces no callback here.
					if(data.nResultCode != 0){
						data.strPictureFullPath = DenbunData.strHogoDataDir;
						EventData.getInstance().eventDataReq.onResult(data);
					}

				}else if(returnData.commandbyteData[1] == DenbunConst.DenbunType.LOCATE_ALARM_SET[0]){ //設定情報データ送信依頼(位置情報アラーム)
					// A nonzero result ends the alarm transfer at once. With a zero result,
					// initData runs first, so DenbunData starts again at block 1 with a count of 1
					// and cleared buffers; then the first LOCATE_ALARM_SET_SEND is sent with a
					// null payload.
					SettingInfoReq data = (SettingInfoReq) returnData.returnObj;
					SET_POSITION_ALARM_RESULT result = new SET_POSITION_ALARM_RESULT();
					if(data.nResult != 0){
						result.nResultCode = data.nResult;
						PositionAlarm.getInstance().setPositionAlarm.onResult(result);
						initData();
						return;
					}else{
						initData(); 
						CommonSendData csd = new CommonSendData();
						csd.bConType = DenbunConst.DenbunType.LOCATE_ALARM_SET_SEND;
						csd.nFormatType = 2;
						csd.nRetry = 4.0F;
						csd.nTimeSpan = 3000;
						csd.obj = null;

						DataManager.sendData(csd,new Handler(Looper.myLooper()){
							@Override
							public void handleMessage(Message msg){
								regularSend();
								SET_POSITION_ALARM_RESULT result = new SET_POSITION_ALARM_RESULT();
								result.nResultCode = msg.arg1;
								PositionAlarm.getInstance().setPositionAlarm.onResult(result);
							}
						});
					}
				}else if(returnData.commandbyteData[1] == DenbunConst.DenbunType.LOCATE_ALARM_SET_SEND[0]){

					// Each block response either ends the transfer or sends the next block
					// request.
					SettingInfoReq data = (SettingInfoReq) returnData.returnObj;
					SET_POSITION_ALARM_RESULT result = new SET_POSITION_ALARM_RESULT();
					// The error shortcut needs blnFileRecieveAndSend to be true as well; a nonzero
					// result without it falls through to the block comparison.
					if(data.nResult != 0 && DenbunData.blnFileRecieveAndSend){
						regularSend();
						result.nResultCode = data.nResult;
						PositionAlarm.getInstance().setPositionAlarm.onResult(result);
						initData();
						return;
					}
					// For example, with nAllDataCount 3, a response for block 1 or 2 sends another
					// request and returns, and the response for block 3 resets state, resumes
					// periodic sending and reports data.nResult.
					if(DenbunData.nAllDataCount != data.nSendDataBlockNum){
						CommonSendData csd = new CommonSendData();
						csd.bConType = DenbunConst.DenbunType.LOCATE_ALARM_SET_SEND;
						csd.nFormatType = 2;
						csd.nRetry = 4.0F;
						csd.nTimeSpan = 3000;
						csd.obj = null;
						DataManager.sendData(csd,new Handler(Looper.myLooper()){
							@Override
							public void handleMessage(Message msg){
								regularSend();
								SET_POSITION_ALARM_RESULT result = new SET_POSITION_ALARM_RESULT();
								result.nResultCode = msg.arg1;
								PositionAlarm.getInstance().setPositionAlarm.onResult(result);
							}
						});
						return;
					}
					initData();
					regularSend();
					result.nResultCode = data.nResult;
					PositionAlarm.getInstance().setPositionAlarm.onResult(result);
				}else if(returnData.commandbyteData[1] == DenbunConst.DenbunType.SETINFO_SEND_TAB[0]){

					SettingInfoReq data = (SettingInfoReq) returnData.returnObj;
					SETTING_FILE_SEND_DATA send = new SETTING_FILE_SEND_DATA();
					// Unlike the alarm transfer, any nonzero result here ends the transfer and
					// reports it together with the file type.
					if(data.nResult != 0){
						send.nRecievedResult = data.nResult;
						send.fileTypeSendData = data.fileTypeSendData;
						SetDriveSettingData.getInstance().setDriveSettingData.onResult(send);
						initData();
						regularSend();
						return;
					}
					// Same block loop as the alarm transfer: a request is sent again until the
					// reported block number equals nAllDataCount.
					if(DenbunData.nAllDataCount != data.nSendDataBlockNum){
						CommonSendData csd = new CommonSendData();
						csd.bConType = DenbunConst.DenbunType.SETINFO_SEND_TAB;
						csd.nFormatType = 2;
						csd.nRetry = 4.0F;
						csd.nTimeSpan = 3000;
						csd.obj = null;
						DataManager.sendData(csd,new Handler(Looper.myLooper()){
							@Override
							public void handleMessage(Message msg){
								regularSend();
								SETTING_FILE_SEND_DATA sendData = new SETTING_FILE_SEND_DATA();
								sendData.nRecievedResult = msg.arg1;
								SetDriveSettingData.getInstance().setDriveSettingData.onResult(sendData);

							}
						});
						return;
					}
					initData();
					regularSend();
					send.fileTypeSendData = data.fileTypeSendData;
					send.nRecievedResult = data.nResult;
					SetDriveSettingData.getInstance().setDriveSettingData.onResult(send);
				}else if(returnData.commandbyteData[1] == DenbunConst.DenbunType.MOVEMENT_INPUT[0]){ //静止中・移動中入力	
					// The result objects here are forwarded to their listeners without change.
					COMMON_RESULT data = (COMMON_RESULT)returnData.returnObj;	
					SetMovement.getInstance().movementRequest.onResult(data);
				}else if(returnData.commandbyteData[1] == DenbunConst.DenbunType.EVENTDATA_REMOVE_BAN[0]){ //イベントデータ削除禁止	
					SET_DELETE_BLOCK_RESULT data = (SET_DELETE_BLOCK_RESULT)returnData.returnObj;		
					SetDeleteBlock_Event.getInstance().setDeleteBlockEvent.onResult(data);
				}else if(returnData.commandbyteData[1] == DenbunConst.DenbunType.EVENTDATA_REMOVE_DISBAN[0]){ //イベントデータ削除禁止解除	
					RELEASE_DELETE_BLOCK_RESULT data = (RELEASE_DELETE_BLOCK_RESULT)returnData.returnObj;	
					ReleaseDeleteBlock_Event.getInstance().releaseDeleteBlock.onResult(data);
				}else if(returnData.commandbyteData[1] == DenbunConst.DenbunType.RECORD_REMOVE_BAN[0]){ //動画データ削除禁止	
					SET_DELETE_BLOCK_MOVIE_DATA data = (SET_DELETE_BLOCK_MOVIE_DATA)returnData.returnObj;				
					SetDeleteBlock_Movie.getInstance().setDeleteBlockMovie.onResult(data);
				}else if(returnData.commandbyteData[1] == DenbunConst.DenbunType.RECORD_REMOVE_DISBAN[0]){ //動画データ削除禁止解除
					RELEASE_DELETE_BLOCK_MOVIE_DATA data = (RELEASE_DELETE_BLOCK_MOVIE_DATA)returnData.returnObj;	
					ReleaseDeleteBlock_Movie.getInstance().releaseDeleteBlockMovie.onResult(data);
				}else if(returnData.commandbyteData[1] == DenbunConst.DenbunType.DINF_SEND_REQ[0]){ //詳細データ送信要求
					DRIVE_INFO_REQUEST_RESULT data = (DRIVE_INFO_REQUEST_RESULT)returnData.returnObj;
					// Only a failure is reported, together with the current save path; success
					// waits for the DINF_SEND blocks.
					if(data.nRecieveResult != 0){
						data.strSaveFileFullPath = DenbunData.strDInfFilePath;
						DriveInfoRequest.getInstance().setDriveInfoRequest.onResult(data);
					}

				}else if(returnData.commandbyteData[1] == DenbunConst.DenbunType.SETINFO_REQ[0]){ //設定情報データ送信要求
					// The response bytes are compared with CON_PROPRIETY_OK, and a match produces
					// no callback here.
					byte[] data = (byte[]) returnData.returnObj;
					if(DenbunData.blnEvenList){
						if(!Arrays.equals(DenbunConst.CON_PROPRIETY_OK, data)){
							EVENT_LIST_DATA eveData = new EVENT_LIST_DATA();

							// Masked with 0xff, so the code ranges from 0 to 255. The setting file
							// path below keeps the signed byte, so 0xF0 gives 240 here but -16
							// there.
							eveData.nResultCode = data[0] & 0xff;
							EventList.getInstance().eventListData.onResult(eveData);
						}
					}else{
						if(!Arrays.equals(DenbunConst.CON_PROPRIETY_OK, data)){
							SETTING_FILE_DATA getSetData = new SETTING_FILE_DATA();
							getSetData.nRecievedResult = data[0];
							GetDriveSettingData.getInstance().getDriveSettingData.onResult(getSetData);
						}
					}
				}else if(returnData.commandbyteData[1] == DenbunConst.DenbunType.SDCARD_FORMAT_REQUEST[0]){ //ＳＤカードフォーマット要求
					COMMON_RESULT data = (COMMON_RESULT)returnData.returnObj;	
					SdcardFormat.getInstance().sdcardFormatRequest.onSdcardFormatResult(data);
				}else if(returnData.commandbyteData[1] == DenbunConst.DenbunType.MAINTENANCE_REQ[0]){ //メンテナンスモード移行要求
					// The Byte is unboxed. Codes 0x00 and 0x01 arm maintenanceFlg, but the result
					// is reported for every code.
					byte bResultCode = (Byte) returnData.returnObj;	
					if(bResultCode == 0x00 || bResultCode == 0x01)
					{
					 maintenanceFlg = true;
					}
					MAINTENANCE_MODE_RESULT result = new MAINTENANCE_MODE_RESULT();
					result.bResult = bResultCode;
					MaintenanceModeShift.getInstance().maintenanceModeRequest.onResultMaintenanceRequest(result);
				}else if(returnData.commandbyteData[1] == DenbunConst.DenbunType.MAINTENANCE_END_REQ[0]){ //メンテナンスモード終了要求
					COMMON_RESULT data = (COMMON_RESULT)returnData.returnObj;
					// The listener is called first; the flags are reset only when nResult is
					// nonzero, so maintenance state is kept on a zero result.
					MaintenanceModeEnd.getInstance().maintenanceModeEndRequest.onMaintenanceModeEndRequest(data);
					if(data.nResult != 0){
						maintenanceFlg = false;
						maintenanceLocateInfoFlg = true;
					}
				}else if(returnData.commandbyteData[1] == DenbunConst.DenbunType.LOCATE_CONFI[0]){ //位置情報確認要求
					// did is retained before anything else, and a null did throws here. The
					// template built below is handed to the periodic thread only if that thread is
					// created now.
					DRIVE_INFO_DATA data = returnData.did;
					setDinf(data);

					final CommonSendData send = new CommonSendData();
					send.obj = obj;
					send.bConType = DenbunConst.DenbunType.LOCATE_CONFI;
					send.nContinueTimeSpan = 2000;
					send.nFormatType = 2;
					send.nRetry = 4.0F;
					send.nTimeSpan = 3000;

					if(maintenanceFlg)
					{					

						// In maintenance mode a failed response is reported to the maintenance
						// listener, and the periodic thread is neither started nor resumed.
						if(returnData.did.nResult != 0) 
						{
							COMMON_RESULT result = new COMMON_RESULT();
							result.nResult = data.nResult;
							MaintenanceModeShift.getInstance().maintenanceModeRequest.onMaintenanceModeRequest(result);
							return;
						}

						// This handler is used only if trs is null at this moment; otherwise it is
						// discarded and the existing thread keeps its first handler.
						final Handler h = new Handler(Looper.myLooper()){
							@Override
							public void handleMessage(Message msg){
								//定期通信 異常時はメンテナンスモードを終了する
								Log.d("handleMessage","sendmsg.arg1="+msg.arg1);
								if(msg.arg1 == 0 )
								{
									regularPosted = false;									
								}
								else 
								{
									COMMON_RESULT result = new COMMON_RESULT();
									result.nResult = msg.arg1;
									MaintenanceModeShift.getInstance().maintenanceModeRequest.onMaintenanceModeRequest(result);
									maintenanceFlg = false;
									maintenanceLocateInfoFlg = true;
								}

							}
						};

						// The thread is created and started once; the check after it then holds in
						// both cases and only resumes sending.
						if(trs == null) 
						{
							regularPosted = true;
							trs = new ThreadRegularSend();
							trs.set_rh(h);
							trs.set_csd(send);
							trs.start();
						}
						if(trs != null) 
						{
							trs.setSend(true);
						}

						PositionRequest.getInstance().setPositionRequest.onResult(data);
						//メンテナンスモードで最初の通信のみ切替完了にしたいのでフラグで制御。
						if(maintenanceLocateInfoFlg)
						{
							COMMON_RESULT result = new COMMON_RESULT();
							result.nResult = 0;
							MaintenanceModeShift.getInstance().maintenanceModeRequest.onMaintenanceModeRequest(result);
							maintenanceLocateInfoFlg = false;
						}
						return;
					}

					//メンテナンスモード切替完了 or 定期通信
					if( regularFlg ) 
					{
						_handler = new Handler(Looper.myLooper()){
							@Override
							public void handleMessage(Message msg){
								///定期通信 異常終了
								Log.d("定期通信 handleMessage","sendmsg.arg1="+msg.arg1 );
								if(msg.arg1 == 0 )
								{
									regularPosted = false;									
								}
								else {
									regularFlg = false;
									DRIVE_INFO_DATA data = new DRIVE_INFO_DATA();
									data.nResult = msg.arg1;
									PositionRequest.getInstance().setPositionRequest.onResult(data);
								}

							}
						};
						Log.d("定期通信 受信","実行 regularPosted=" + String.valueOf(regularPosted));
						if(trs == null) 
						{
							regularPosted = true;
							trs = new ThreadRegularSend();
							trs.set_rh(_handler);
							trs.set_csd(send);
							trs.start();
						}
						if(trs != null) 
						{
							trs.setSend(true);
						}
						PositionRequest.getInstance().setPositionRequest.onResult(data);

					}else{
						//定期通信停止中なので、スレッドを起動しない
						PositionRequest.getInstance().setPositionRequest.onResult(data);	
					}
				}else if(returnData.commandbyteData[1] == DenbunConst.DenbunType.CONNECTION_CONFIRM[0]){ //接続確認要求
					// Mirrors the LOCATE_CONFI branch, using a boxed Byte result and the
					// ConnectConfirmRequest listener. Both branches share trs, so whichever
					// response arrives first fixes the thread's request type and handler.
					COMMON_RESULT resultData = new COMMON_RESULT();
					resultData.nResult = (Byte) returnData.returnObj;
					final CommonSendData send = new CommonSendData();
					send.obj = obj;
					send.bConType = DenbunConst.DenbunType.CONNECTION_CONFIRM;
					send.nContinueTimeSpan = 2000;
					send.nFormatType = 2;
					send.nRetry = 4.0F;
					send.nTimeSpan = 3000;
					if(maintenanceFlg)
					{					

						// A nonzero code goes to the maintenance listener only, without starting
						// the thread.
						if(resultData.nResult != 0) 
						{
							MaintenanceModeShift.getInstance().maintenanceModeRequest.onMaintenanceModeRequest(resultData);
							return;
						}

						final Handler h = new Handler(Looper.myLooper()){
							@Override
							public void handleMessage(Message msg){
								///定期通信 異常終了
								Log.d("handleMessage","sendmsg.arg1=" +String.valueOf(msg.arg1));
								if(msg.arg1 == 0 )
								{
									regularPosted = false;									
								}
								else {	
									COMMON_RESULT result = new COMMON_RESULT();
									result.nResult = msg.arg1;
									MaintenanceModeShift.getInstance().maintenanceModeRequest.onMaintenanceModeRequest(result);
									maintenanceFlg = false;
									maintenanceLocateInfoFlg = true;
								}

							}
						};

						if(trs == null) 
						{
							regularPosted = true;
							trs = new ThreadRegularSend();
							trs.set_rh(h);
							trs.set_csd(send);
							trs.start();
						}
						if(trs != null) 
						{
							trs.setSend(true);
						}

						ConnectConfirmRequest.getInstance().setConnectConfirmRequest.onResult(resultData);
						//メンテナンスモードで最初の通信のみ切替完了にしたいのでフラグで制御。
						if(maintenanceLocateInfoFlg)
						{
							COMMON_RESULT result = new COMMON_RESULT();
							result.nResult = 0;
							MaintenanceModeShift.getInstance().maintenanceModeRequest.onMaintenanceModeRequest(result);
							maintenanceLocateInfoFlg = false;
						}
						return;

					}

					//メンテナンスモード切替完了 or 定期通信

					if( regularFlg ) 
					{
						// Outside maintenance, a failed periodic send clears regularFlg and sends
						// the failure code to the connect confirm listener.
						_handler = new Handler(Looper.myLooper()){
							@Override
							public void handleMessage(Message msg){
								///定期通信 異常終了
								Log.d("定期通信 handleMessage","sendmsg.arg1="+msg.arg1);
								if(msg.arg1 == 0 )
								{
									regularPosted = false;									
								}
								else {
									regularFlg = false;
									COMMON_RESULT result1 = new COMMON_RESULT();
									result1.nResult = msg.arg1;
									ConnectConfirmRequest.getInstance().setConnectConfirmRequest.onResult(result1);
								}

							}
						};
						Log.d("定期通信 受信","実行 regularPosted=" +String.valueOf(regularPosted));
						if(trs == null) 
						{
							regularPosted = true;
							trs = new ThreadRegularSend();
							trs.set_rh(_handler);
							trs.set_csd(send);
							trs.start();
						}
						if(trs != null) 
						{
							trs.setSend(true);
						}
						ConnectConfirmRequest.getInstance().setConnectConfirmRequest.onResult(resultData);

					}else{
						//定期通信停止中なので、スレッドを起動しない
						ConnectConfirmRequest.getInstance().setConnectConfirmRequest.onResult(resultData);	
					}
				}else if(returnData.commandbyteData[1] == DenbunConst.DenbunType.REQ_LIVE_IMAGEDATA[0]){ //サーバクライアント→ドライブレコーダ(画像データ送信要求)
					COMMON_RESULT result = (COMMON_RESULT) returnData.returnObj;
					// A zero result produces no callback here; only failures reach the live image
					// listener.
					if(result.nResult != 0){
						GetLiveImage.getInstance().getLiveImage.onResult(result);
					}
				}else if(returnData.commandbyteData[1] == DenbunConst.DenbunType.RTSP_MODE_CHANGE[0]){ //タッチタブレット→ドライブレコーダ(RTSPモード変更)
					COMMON_RESULT result = new COMMON_RESULT();
					// The boxed Byte is unboxed and widened into nResult.
					result.nResult = (Byte) returnData.returnObj;
					ChangeRtspMode.getInstance().changeRtspModeRequest.onRtspModeChangeResult(result);

				}else if(returnData.commandbyteData[1] == DenbunConst.DenbunType.DISREQ_LIVE_IMAGEDATA[0]){ //サーバクライアント→ ドライブレコーダ(画像データ受信切断通知)
					COMMON_RESULT result = (COMMON_RESULT) returnData.returnObj;
					StopGetLiveImage.getInstance().stopGetLiveImage.onResult(result);

				}else if(returnData.commandbyteData[1] == DenbunConst.DenbunType.DRIVE_SET_REF_REQ[0]){ //集計設定変更反映要求
					COMMON_RESULT result = (COMMON_RESULT) returnData.returnObj;
					SetDriveReflection.getInstance().setDriveInfoSettingReflection.onDriveInfoSettingReflection(result);

				}else if(returnData.commandbyteData[1] == DenbunConst.DenbunType.DRIVE_MOVECHECK_REQ[0]){ //ドライブ状態確認要求
					DRIVE_CONFIRM_DATA result = (DRIVE_CONFIRM_DATA) returnData.returnObj;
					GetDriveConfirm.getInstance().driveConfirmRequest.onDriveConfirmRequest(result);

				}else if(returnData.commandbyteData[1] == DenbunConst.DenbunType.SET_CHANGE_REQ[0]){ //機能仕様設定要求
					COMMON_RESULT result = (COMMON_RESULT) returnData.returnObj;
					SetDriveChange.getInstance().driveSettingChange.onResultDriveSettingChange(result);

				}else if(returnData.commandbyteData[1] == DenbunConst.DenbunType.OUT_TRANS[0]){
					SettingInfoReq data = (SettingInfoReq) returnData.returnObj;
					// A nonzero result resumes periodic sending, reports the code, resets block
					// state, and ends the transfer.
					if(data.nResult != 0){
						regularSend();
						COMMON_RESULT result = new COMMON_RESULT();
						result.nResult = data.nResult;
						OutsideTransfer.getInstance().setOutsideTransfer.onResultOutsideTransfer(result);
						initData();
						return;
					}else
					{
						Log.w("OutTrans","["+DenbunData.nAllDataCount+":"+data.nSendDataBlockNum+"]");
						// Until the reported block number equals nAllDataCount another OUT_TRANS
						// request is sent. The last block only resets state and resumes periodic
						// sending; this branch calls no listener.
						if(DenbunData.nAllDataCount != data.nSendDataBlockNum){
							CommonSendData csd = new CommonSendData();
							csd.bConType = DenbunConst.DenbunType.OUT_TRANS;
							csd.nFormatType = 2;
							csd.nRetry = 4.0F;
							csd.nTimeSpan = 3000;
							csd.obj = null;

							DataManager.sendData(csd,new Handler(Looper.myLooper()){
								@Override
								public void handleMessage(Message msg){
									regularSend();
									COMMON_RESULT result = new COMMON_RESULT();
									result.nResult = msg.arg1;
									OutsideTransfer.getInstance().setOutsideTransfer.onResultOutsideTransfer(result);
								}
							});
							return;
						}
						initData();
						regularSend();
					}
				}
			}

		}catch(Exception e){
			Log.e("changeDenbunToReturnDataERROR" , e.toString());
			e.printStackTrace();
			// Periodic sending is resumed only when regularFlg and blnFileRecieveAndSend are both
			// set; initData runs on every failure.
			if(regularFlg && DenbunData.blnFileRecieveAndSend){
				regularSend();
			}
			initData();
		}
	}
	/**
	 * 詳細データを保持する。
	 * @param returnData 詳細データ
	 */
	private void setDinf(DRIVE_INFO_DATA returnData){
		// Overwrites the static DriveInfoRetain fields one by one, so the snapshot always reflects
		// the last did passed here; a null argument throws.
		DriveInfoRetain.bAddedInfo = returnData.bAddedInfo;
		DriveInfoRetain.bDailyReportState = returnData.bDailyReportState;
		DriveInfoRetain.bMovement= returnData.bMovement;
		DriveInfoRetain.bStatus = returnData.bStatus;
		DriveInfoRetain.bType1 = returnData.bType1;
		DriveInfoRetain.bType2 = returnData.bType2;
		DriveInfoRetain.dateRecordTime = returnData.dateRecordTime;
		DriveInfoRetain.fG_x = returnData.fG_x;
		DriveInfoRetain.fG_y = returnData.fG_y;
		DriveInfoRetain.fG_z = returnData.fG_z;
		DriveInfoRetain.fLatitude = returnData.fLatitude;
		DriveInfoRetain.fLongitude = returnData.fLongitude;
		DriveInfoRetain.fSpeed = returnData.fSpeed;
		DriveInfoRetain.nEngine = returnData.nEngine;
		DriveInfoRetain.bSwitch = returnData.bSwitch;
	}
	/**
	 * データの初期化処理。
	 */
	private void initData(){
		// Returns the shared transfer state to a single block and drops the file buffers and size
		// list; the per-transfer counters such as lSetInfCounter are not touched here.
		DenbunData.nSendDataBlock = 1;
		DenbunData.nAllDataCount = 1;
		DenbunData.bFileData = null;
		DenbunData.nbDataSizeList = null;
		DenbunData.objSfs =null;
	}
	/**
	 * 詳細データをイベント通知に設定
	 * @param returnData 詳細データ
	 * @param eventData イベント発生通知データ
	 * @return 通知用データ
	 */
	private static EVENT_NOTICE_DATA didToEnd(DRIVE_INFO_DATA returnData,EVENT_NOTICE_DATA eventData){
		// The picture ID and name come from the event notice; every other field comes from did.
		EVENT_NOTICE_DATA sendData = new EVENT_NOTICE_DATA();
		sendData.bAddedInfo = returnData.bAddedInfo;
		sendData.bDailyReportState = returnData.bDailyReportState;
		sendData.bMovement= returnData.bMovement;
		sendData.bPictureID = eventData.bPictureID;
		sendData.bStatus = returnData.bStatus;
		sendData.bType1 = returnData.bType1;
		sendData.bType2 = returnData.bType2;
		sendData.dateRecordTime = returnData.dateRecordTime;
		sendData.fG_x = returnData.fG_x;
		sendData.fG_y = returnData.fG_y;
		sendData.fG_z = returnData.fG_z;
		sendData.fLatitude = returnData.fLatitude;
		sendData.fLongitude = returnData.fLongitude;
		sendData.fSpeed = returnData.fSpeed;
		sendData.strPictureName = eventData.strPictureName;
		sendData.nEngine = returnData.nEngine;
		sendData.bSwitch = returnData.bSwitch;
		return sendData;
	}

	/**
	 * 定期通信情報取得
	 * @return 定期通信用の送信データ
	 */
	public static CommonSendData getRegularCsd() 
	{
		// A new template on every call; it differs from the templates built inline above by
		// nContinueTimeSpan 1000 and blnRegularSpanFlg set to true.
		CommonSendData returnData = new  CommonSendData();
		returnData.obj =null;
		returnData.bConType = DenbunConst.DenbunType.LOCATE_CONFI;
		returnData.nContinueTimeSpan = 1000;
		returnData.nFormatType = 2;
		returnData.nRetry = 4.0F;
		returnData.nTimeSpan = 3000;
		returnData.blnRegularSpanFlg = true;
		return returnData;
	}

	/**
	 * 定期通信に送信
	 */
	private void regularSend() 
	{
		//定期通信に送信
		Log.i("定期通信","開始 regularPosted:" + String.valueOf(regularPosted));
		// The flag is cleared on every call. The thread is resumed only if it exists, so before
		// the first confirm response creates it, this call only clears the flag.
		DenbunData.blnFileRecieveAndSend = false;
		if( trs != null ) 
		{
			trs.setSend( true );
		}
	}
}
