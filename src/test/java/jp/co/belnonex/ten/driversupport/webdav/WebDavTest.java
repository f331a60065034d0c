package jp.co.belnonex.ten.driversupport.webdav;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import jp.co.belnonex.ten.driversupport.webdav.API.GetFile;
import jp.co.belnonex.ten.driversupport.webdav.API.GetFileList;
import jp.co.belnonex.ten.driversupport.webdav.API.GetThumbnail;
import jp.co.belnonex.ten.driversupport.webdav.API.requestdata.GET_FILELIST_REQUEST;
import jp.co.belnonex.ten.driversupport.webdav.API.requestdata.GET_FILE_REQUEST;
import jp.co.belnonex.ten.driversupport.webdav.API.requestdata.GET_THUMBNAIL_REQUEST;
import jp.co.belnonex.ten.driversupport.webdav.API.returndata.GET_FILELIST_RESULT;
import jp.co.belnonex.ten.driversupport.webdav.API.returndata.GET_FILE_RESULT;
import jp.co.belnonex.ten.driversupport.webdav.API.returndata.GET_THUMBNAIL_RESULT;
import jp.co.belnonex.ten.drecviewer.HostedAppTest;
import standin.recorder.StandInRecorder;
import standin.recorder.StandInWebDav;

/**
 * The library's WebDAV calls against the recorder's card, in maintenance mode (which the app's recordings list
 * enters): the folder list, a file, a thumbnail's part; refused outside maintenance, failed with a wrong password.
 */
public class WebDavTest extends HostedAppTest {

    @Test
    public void listsFetchesAndThumbnailsTheCardInMaintenanceMode() throws Exception {
        // no link to the recorder yet: refused at once
        GET_FILELIST_RESULT[] early = new GET_FILELIST_RESULT[1];
        list("MOVE", null, r -> early[0] = r);
        assertEquals(-2, early[0].nResultCode);

        openList();
        assertTrue(recorder.isMaintenance());
        // the recorder's WebDAV service, on the library's port and account
        GET_FILELIST_REQUEST defaults = new GET_FILELIST_REQUEST();
        StandInWebDav dav = recorder.serveWebDav(Integer.parseInt(defaults.strPort), defaults.strWevDavUserName, defaults.strWebDavPassword);

        // the folder's entries; MP4 chapters other than a full 40 MB one are left out
        GET_FILELIST_RESULT[] lists = new GET_FILELIST_RESULT[3];
        list("MOVE", null, r -> lists[0] = r);
        await("the MOVE list", () -> lists[0] != null);
        assertEquals(0, lists[0].nResultCode);
        assertEquals(Arrays.asList("/MOVE/", "/MOVE/100/", "/MOVE/101/", "/MOVE/MOV_PRCT.DAT", "/MOVE/VREC_MOV_MNG.DAT"),
                Arrays.asList(lists[0].sFileList));
        list("MOVE/100", null, r -> lists[1] = r);
        await("the MOVE/100 list", () -> lists[1] != null);
        assertEquals(Arrays.asList("/MOVE/100/"), Arrays.asList(lists[1].sFileList));
        assertTrue(dav.getReceivedRequests().contains("PROPFIND /MOVE Depth: 1"));

        // a file, whole: its "Range: bytes=0" does not parse and is ignored
        GET_FILE_RESULT[] file = new GET_FILE_RESULT[1];
        File saved = new File(app.getCacheDir(), "VREC_MOV_MNG.DAT");
        GetFile getFile = new GetFile();
        getFile.setCB_GetFileRequest(r -> file[0] = r);
        GET_FILE_REQUEST fileRequest = new GET_FILE_REQUEST();
        fileRequest.strWebDavUrl = "127.0.0.1";
        fileRequest.strRetrieveFile = "MOVE/VREC_MOV_MNG.DAT";
        fileRequest.strSaveFilePath = saved.getPath();
        getFile.getFileRequest(fileRequest);
        await("the file", () -> file[0] != null);
        assertEquals(0, file[0].nResultCode);
        assertArrayEquals(Files.readAllBytes(new File(StandInRecorder.CARD, "MOVE/VREC_MOV_MNG.DAT").toPath()), Files.readAllBytes(saved.toPath()));

        // a thumbnail: the first KBs of a recording (bytes 0 to KB*1024)
        GET_THUMBNAIL_RESULT[] thumb = new GET_THUMBNAIL_RESULT[1];
        File part = new File(app.getCacheDir(), "thumb.mp4");
        GetThumbnail getThumbnail = new GetThumbnail();
        getThumbnail.setCB_GetThumbnailRequest(r -> thumb[0] = r);
        GET_THUMBNAIL_REQUEST thumbRequest = new GET_THUMBNAIL_REQUEST();
        thumbRequest.strWebDavUrl = "127.0.0.1";
        thumbRequest.strRetrieveFile = "MOVE/100/261201093000_M0001.MP4";
        thumbRequest.strSaveFilePath = part.getPath();
        thumbRequest.iDataSizeKB = 4;
        getThumbnail.getThumbnailRequest(thumbRequest);
        await("the thumbnail", () -> thumb[0] != null);
        assertEquals(0, thumb[0].nResultCode);
        byte[] recording = Files.readAllBytes(new File(StandInRecorder.CARD, "MOVE/100/261201093000_M0001.MP4").toPath());
        assertArrayEquals(Arrays.copyOf(recording, 4097), Files.readAllBytes(part.toPath()));

        // a file the card does not hold: the server's error is a failure, and nothing is saved
        GET_FILE_RESULT[] missing = new GET_FILE_RESULT[1];
        File notSaved = new File(app.getCacheDir(), "NO_SUCH.DAT");
        GetFile getMissing = new GetFile();
        getMissing.setCB_GetFileRequest(r -> missing[0] = r);
        fileRequest.strRetrieveFile = "MOVE/NO_SUCH.DAT";
        fileRequest.strSaveFilePath = notSaved.getPath();
        getMissing.getFileRequest(fileRequest);
        await("the missing file", () -> missing[0] != null);
        assertEquals(-1, missing[0].nResultCode);
        assertFalse(notSaved.exists());

        // a wrong password: the list fails
        GET_FILELIST_RESULT[] refused = new GET_FILELIST_RESULT[1];
        list("MOVE", "wrong", r -> refused[0] = r);
        await("the refused list", () -> refused[0] != null);
        assertEquals(-1, refused[0].nResultCode);
        assertNull(refused[0].sFileList);
    }

    /** Asks for the list of a card folder on 127.0.0.1 (the library's password unless one is given). */
    private static void list(String path, String password, GetFileList.CB_GetFileListRequest callback) {
        GetFileList getFileList = new GetFileList();
        getFileList.setCB_GetFileListRequest(callback);
        GET_FILELIST_REQUEST request = new GET_FILELIST_REQUEST();
        request.strWebDavUrl = "127.0.0.1";
        request.strTargetPath = path;
        if (password != null) {
            request.strWebDavPassword = password;
        }
        getFileList.getFileListRequest(request);
    }
}
