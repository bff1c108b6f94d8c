/*
 * Shows the details of one transaction, passed in as intent extras, then captures the screen to a
 * PNG file and offers to share it. It can also send a file to a bonded Bluetooth device. onCreate
 * fills the views and starts StartSharing. onActivityResult with request code 0 and RESULT_OK
 * calls StartPrinting.openBluetooth, which lists bonded devices through ShowDevices. Tapping a row
 * runs StartPrinting(position).print on a new thread, locked on the activity. print tears down any
 * earlier link with closePrinter, opens an RFCOMM socket, starts the reader thread from
 * beginListenForData and writes the file. The socket, streams, reader thread, stopWorker flag and
 * devices array are shared across the UI thread, the click threads and the reader thread.
 */
package com.rallerel.pay.softpay;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Set;
import java.util.UUID;

public class AepsChallan extends AppCompatActivity {
    private TextView txnTypeTV, statusTV,messageTV,tramitarTxnIdTV,merchantTxnIdTV,bankRRNTV,withdrawalAmountTV
            ,userAdhaarTV,deviceUsedTV,currentBalanceTV;
    /**
     * Each field starts as an empty string, but onCreate replaces it with getStringExtra, which
     * returns null when the extra is absent.
     */
    private String txnType="",status="",message="",tramitarTxnId="",merchantTxnId="",bankRRN="",withdrawalAmount="",
    userAdhaar="",deviceUsed="",currentBalance="";
    private Intent intent;
    private String Path="";
    private Context context;
    private File printableFile=null;
    /**
     * Refilled on each openBluetooth call in the iteration order of the bonded set, so a row
     * position in ShowDevices indexes the same device here.
     */
    private BluetoothDevice[] devices;
    private BluetoothSocket mmSocket;
    private BluetoothDevice mmDevice;
    private OutputStream mmOutputStream;
    private InputStream mmInputStream;
    private Thread workerThread;
    /**
     * Holds the bytes of the line being received since the last newline; readBufferPosition counts
     * them and is the next write index.
     */
    private byte[] readBuffer;
    private int readBufferPosition;
    /**
     * Volatile because closePrinter and beginListenForData write it from other threads while the
     * reader loop checks it on every pass.
     */
    private volatile boolean stopWorker;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Used by openBluetooth's device dialog; StartSharing declares its own fields with the same
     * names, which hide these inside it.
     */
    AlertDialog.Builder alert1;
    AlertDialog dialog1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aeps_challan);
        txnTypeTV = findViewById(R.id.txnType);
        statusTV = findViewById(R.id.status);
        messageTV = findViewById(R.id.message);
        tramitarTxnIdTV = findViewById(R.id.tramitarTxnId);
        merchantTxnIdTV = findViewById(R.id.merchantTxnId);
        bankRRNTV = findViewById(R.id.bankRRN);
        withdrawalAmountTV = findViewById(R.id.withdrawalAmount);
        currentBalanceTV = findViewById(R.id.currentBalance);
        userAdhaarTV = findViewById(R.id.userAdhaar);
        deviceUsedTV = findViewById(R.id.deviceUsed);

        intent=getIntent();
        context=AepsChallan.this;
        Path=new DIR(this).createDirectory();
        txnType=intent.getStringExtra("txnType");
        status=intent.getStringExtra("status");
        message=intent.getStringExtra("message");
        tramitarTxnId=intent.getStringExtra("tramitarTxnId");
        merchantTxnId=intent.getStringExtra("merchantTxnId");
        bankRRN=intent.getStringExtra("bankRRN");
        withdrawalAmount=intent.getStringExtra("withdrawalAmount");
        currentBalance=intent.getStringExtra("currentBalance");
        userAdhaar=intent.getStringExtra("userAdhaar");
        deviceUsed=intent.getStringExtra("deviceUsed");

        txnTypeTV.setText(txnType);
        statusTV.setText(status);
        messageTV.setText(message);
        tramitarTxnIdTV.setText(tramitarTxnId);
        merchantTxnIdTV.setText(merchantTxnId);
        // The rupee sign is prefixed directly, so a missing extra displays as the sign followed by
        // the text null.
        currentBalanceTV.setText("\u20B9"+currentBalance);
        userAdhaarTV.setText(userAdhaar);
        deviceUsedTV.setText(deviceUsed);
        bankRRNTV.setText(bankRRN);
        withdrawalAmountTV.setText("\u20B9"+withdrawalAmount);
        // execute calls onPreExecute on this thread before returning, so the screen capture uses
        // whatever size the decor view has at this point in onCreate.
        new StartSharing().execute();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    /**
     * onPreExecute draws the window's root view into a bitmap on the UI thread. doInBackground
     * writes that bitmap to a file and returns its path, or an empty string. onPostExecute shows a
     * share dialog only for a non-empty path.
     */
    class StartSharing extends AsyncTask<String,String,String> {
        private Bitmap bitmap;
        private String mPath,file;
        private File imageFile;
        private DIR dir;
        private View v1;
        private AlertDialog.Builder alert1;
        private AlertDialog dialog1;
        @Override
        protected void onPreExecute() {
            try {
                file = "";
                dir=new DIR(context);
                // The name is appended with no separator, so the directory string must already end
                // in one for the image to land inside it.
                mPath=dir.createDirectory() +"myimage.png";
                v1=getWindow().getDecorView().getRootView();
                v1.setDrawingCacheEnabled(true);
                // Measures with UNSPECIFIED, using the current size as a hint, then lays the view
                // out at its current position so it has a size before it is drawn.
                v1.measure(View.MeasureSpec.makeMeasureSpec(v1.getWidth(), View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(v1.getHeight(), View.MeasureSpec.UNSPECIFIED));
                v1.layout((int) v1.getX(), (int) v1.getY(), (int) v1.getX() + v1.getMeasuredWidth(),
                        (int) v1.getY() + v1.getMeasuredHeight());
                v1.buildDrawingCache();
                // ARGB_8888 uses 4 bytes per pixel, so a 1920 by 1080 capture holds about 8.3 MB
                // until doInBackground clears the reference.
                bitmap=Bitmap.createBitmap(v1.getWidth(), v1.getHeight(),
                        Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                v1.draw(canvas);
                v1.setDrawingCacheEnabled(false);
                imageFile = new File(mPath);
            }catch (Exception e){}
        }

        @Override
        protected String doInBackground(String... strings) {
            String content = "";
            try{
                // The JPEG written here is replaced below: the same bitmap is re-encoded as PNG in
                // memory, the file is deleted and then rewritten, so it ends up holding PNG bytes
                // that match its .png name.
                FileOutputStream fos = new FileOutputStream(imageFile);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                byte[] byteArray = stream.toByteArray();
                String path = imageFile.getAbsolutePath();
                File file = new File(path);
                if (file.exists()) {
                    file.delete();
                }
                FileOutputStream fos1 = new FileOutputStream(path);
                fos1.write(byteArray, 0, byteArray.length);
                fos1.close();
                // Returns the path only if the file exists after writing; the empty string is the
                // failure signal that onPostExecute checks.
                File report = new File(path);
                if(report.exists()) {
                    content = path;
                }
                bitmap=null;
            }catch (Exception e){}
            return content;
        }
        @Override
        protected void onPostExecute(final String s) {
            // onPostExecute already runs on the UI thread, so runOnUiThread runs the body
            // immediately.
            AepsChallan.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(!s.equalsIgnoreCase("")){
                        final File pictureFile = new File(s);
                        try {
                            alert1 = new AlertDialog.Builder(context);
                            alert1.setMessage(getResources().getString(R.string.share_report));
                            // The dialog is not cancelable and has only this button, so it closes
                            // only through the send action.
                            alert1.setCancelable(false);
                            alert1.setPositiveButton("Send via Whatsapp", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface alterDialog, int which) {
                                    alterDialog.cancel();
                                    Intent mShareIntent = new Intent();
                                    mShareIntent.setType("image/*");
                                    mShareIntent.setAction(Intent.ACTION_SEND);
                                    // setPackage limits the share to one app package; an
                                    // ActivityNotFoundException from startActivity is shown as a
                                    // toast with its message.
                                    mShareIntent.setPackage("com.whatsapp");
                                    mShareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Please Download It...");
                                    mShareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(pictureFile));
                                    mShareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    try {
                                        startActivity(Intent.createChooser(mShareIntent, "Transaction Slip"));
                                    } catch (ActivityNotFoundException ex) {
                                        Toast.makeText(context, ex.getMessage(), Toast.LENGTH_LONG).show();
                                    }
                                }
                            });
                            dialog1 = alert1.create();
                            dialog1.setIcon(ContextCompat.getDrawable(context, R.drawable.logo));
                            dialog1.setTitle(getResources().getString(R.string.app_name));
                            dialog1.show();
                        }catch (Exception e){
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 matches the enable-Bluetooth request in openBluetooth. When the user
        // accepts, the device list is built again with the adapter now on; any other result is
        // ignored.
        if(requestCode == 0){
            if(resultCode == RESULT_OK){
                new StartPrinting().openBluetooth();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Runs before super so the socket and reader thread stop together with the activity.
        closePrinter();
        super.onDestroy();
    }

    /**
     * Sets the flag first so the reader loop exits on its next check, then closes the socket so a
     * pending stream call fails with IOException. It then interrupts and joins the reader, which
     * blocks the caller until that thread ends. With nothing open it only sets the flag.
     */
    private void closePrinter(){
        stopWorker = true;
        if(mmSocket != null){
            try { mmSocket.close(); } catch (IOException e) { e.printStackTrace(); }
            mmSocket = null;
        }
        if(workerThread != null){
            workerThread.interrupt();
            // Restores the caller's interrupt status if the wait itself is interrupted.
            try { workerThread.join(); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
            workerThread = null;
        }
    }

    /**
     * location is set only by the one-argument constructor and is used only by print. The
     * no-argument form serves openBluetooth.
     */
    class StartPrinting{
        int location;
        public StartPrinting(int loc){
            this.location = loc;
        }
        public StartPrinting() {
        }
        public void openBluetooth(){
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if(mBluetoothAdapter != null){
                if(mBluetoothAdapter.isEnabled()){
                    Set<BluetoothDevice> paireddevices = mBluetoothAdapter.getBondedDevices();
                    int pairedDevices =paireddevices.size();
                    ArrayList<String[]> devicedata=new ArrayList<>();
                    // A new array sized to the bonded count replaces the old one on each call.
                    // With zero bonded devices no dialog is shown at all.
                    devices = new BluetoothDevice[pairedDevices];
                    if(pairedDevices > 0){
                        int i=0;
                        for(BluetoothDevice device : paireddevices){
                            devices[i] = device;
                            String data[] = new String[3];
                            data[0] = device.getName();
                            data[2] = device.getAddress();
                            BluetoothClass bluetoothClass = device.getBluetoothClass();
                            // A device without a class is treated as UNCATEGORIZED.
                            int deviceType = bluetoothClass != null ? bluetoothClass.getMajorDeviceClass()
                                    : BluetoothClass.Device.Major.UNCATEGORIZED;
                            // Turns the major class into a label that getView maps to an icon. A
                            // major class not in this chain leaves data[1] null, and that row gets
                            // no icon.
                            if(deviceType == BluetoothClass.Device.Major.AUDIO_VIDEO){
                                data[1] = "AUDIO_VIDEO";
                            }else if(deviceType == BluetoothClass.Device.Major.COMPUTER){
                                data[1] = "COMPUTER";
                            }else if(deviceType == BluetoothClass.Device.Major.HEALTH){
                                data[1] = "HEALTH";
                            }else if(deviceType == BluetoothClass.Device.Major.IMAGING){
                                data[1] = "IMAGING";
                            }else if(deviceType == BluetoothClass.Device.Major.MISC){
                                data[1] = "MISC";
                            }else if(deviceType == BluetoothClass.Device.Major.NETWORKING){
                                data[1] = "NETWORKING";
                            }else if(deviceType == BluetoothClass.Device.Major.PERIPHERAL){
                                data[1] = "PERIPHERAL";
                            }else if(deviceType == BluetoothClass.Device.Major.PHONE){
                                data[1] = "PHONE";
                            }else if(deviceType == BluetoothClass.Device.Major.TOY){
                                data[1] = "TOY";
                            }else if(deviceType == BluetoothClass.Device.Major.UNCATEGORIZED){
                                data[1] = "UNCATEGORIZED";
                            }else if(deviceType == BluetoothClass.Device.Major.WEARABLE){
                                data[1] = "WEARABLE";
                            }
                            devicedata.add(data);
                            i++;
                        }
                        try{
                            alert1 = new AlertDialog.Builder(context);
                            alert1.setMessage("Please Wait...");
                            alert1.setCancelable(false);
                            LayoutInflater inflater2 = (LayoutInflater)context.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
                            View lay = inflater2.inflate(R.layout.bluetoothdevices, null);
                            ListView pairedlist = lay.findViewById(R.id.paireddevices);
                            ShowDevices showDevices = new ShowDevices(devicedata);
                            pairedlist.setAdapter(showDevices);
                            showDevices.notifyDataSetChanged();
                            alert1.setPositiveButton("Close", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                            alert1.setView(lay);
                            dialog1 = alert1.create();
                            dialog1.setIcon(ContextCompat.getDrawable(context, R.drawable.logo));
                            dialog1.setTitle(getResources().getString(R.string.app_name));
                            dialog1.show();
                            // Copies the shown dialog's window attributes, sets the height to 800
                            // pixels and the vertical offset to -80, applies them, then calls show
                            // again.
                            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                            params.copyFrom(dialog1.getWindow().getAttributes());
                            params.height = 800;
                            params.y = -80;
                            dialog1.getWindow().setAttributes(params);
                            dialog1.show();
                        }catch (Exception e){
                        }
                    }
                }else{
                    // A disabled adapter triggers the system enable request with code 0; the reply
                    // arrives in onActivityResult.
                    Intent enableBT = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBT, 0);
                }
            }else{
                Toast.makeText(context,"No Bluetooth Adapter Available",Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Runs on the thread started by a row click while holding the activity lock, so taps
         * connect one after another. connect blocks until linked or throws; any exception is
         * printed and nothing is written.
         */
        public void print(){
            BluetoothDevice mmDevice = devices[location];
            UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
            try {
                // Closes and joins the previous socket and reader before the shared fields are
                // reused for the new device.
                closePrinter();
                mmSocket = mmDevice.createRfcommSocketToServiceRecord(uuid);
                mmSocket.connect();
                mmOutputStream = mmSocket.getOutputStream();
                mmInputStream = mmSocket.getInputStream();
                // The reader starts before the write so replies to the data are caught.
                beginListenForData();
                // The write runs on yet another thread, so print returns and releases the activity
                // lock without waiting for the transfer.
                class MyThread implements Runnable {
                    @Override
                    public void run() {
                        try{
                            // The array is sized to the file's length, and the whole array goes
                            // out in one write call.
                            byte[] bytesarray = new byte[(int) printableFile.length()];
                            FileInputStream fis = new FileInputStream(printableFile);
                            try { fis.read(bytesarray); } finally { fis.close(); }
                            mmOutputStream.write(bytesarray);
                        }catch (Exception e){
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(context, "Printing failed", Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }
                    public void execute() {
                        Thread thread = new Thread(this);
                        thread.start();
                    }
                }
                MyThread th = new MyThread();
                th.execute();
            }catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Starts one reader thread for the current socket. It splits incoming bytes into
         * newline-terminated ASCII lines and shows each line as a toast.
         */
        void beginListenForData(){
            try {
                // The Handler binds to the main looper, so the toasts are posted on the main
                // thread.
                final Handler handler = new Handler(Looper.getMainLooper());
                final byte delimiter = 10; //This is the ASCII code for a newline character
                // Resets the flag and buffer for each connection so leftovers from an earlier link
                // do not prefix the first line.
                stopWorker = false;
                readBufferPosition = 0;
                readBuffer = new byte[1024];
                workerThread = new Thread(new Runnable(){
                    public void run(){
                        // The loop ends on interrupt, on stopWorker, or after an IOException sets
                        // stopWorker.
                        while(!Thread.currentThread().isInterrupted() && !stopWorker){
                            try{
                                int bytesAvailable = mmInputStream.available();
                                if(bytesAvailable > 0){
                                    byte[] packetBytes = new byte[bytesAvailable];
                                    mmInputStream.read(packetBytes);
                                    // For the bytes O, K and 10, the first two are buffered at
                                    // positions 0 and 1, the 10 copies them out as "OK" for a
                                    // toast, and the position resets to 0. Bytes after the last
                                    // newline stay buffered until the next one arrives.
                                    for(int i=0;i<bytesAvailable;i++){
                                        byte b = packetBytes[i];
                                        if(b == delimiter){
                                            byte[] encodedBytes = new byte[readBufferPosition];
                                            System.arraycopy(readBuffer, 0, encodedBytes, 0, encodedBytes.length);
                                            final String data = new String(encodedBytes, "US-ASCII");
                                            readBufferPosition = 0;
                                            handler.post(new Runnable() {
                                                public void run(){
                                                    Toast.makeText(context, data, Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        }else{
                                            // A line longer than 1024 bytes throws
                                            // ArrayIndexOutOfBoundsException; the IOException
                                            // catch does not handle it, so the thread ends.
                                            readBuffer[readBufferPosition++] = b;
                                        }
                                    }
                                }
                            }catch (IOException ex){
                                // Closing the socket in closePrinter surfaces here as IOException,
                                // which ends the loop.
                                stopWorker = true;
                            }
                        }
                    }
                });
                workerThread.start();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Adapter over the String[3] entries built by openBluetooth, each holding name, category label
     * and address. Row positions equal indexes into devices.
     */
    class ShowDevices extends BaseAdapter {
        class Holder{
            ImageView iconimage;
            TextView devicename,devicmac;
        }
        private ArrayList<String[]> List;
        private LayoutInflater inflater;
        public ShowDevices(ArrayList<String[]> devicedata) {
            this.List = devicedata;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        @Override
        public int getCount() {
            int k=0;
            if(List != null){
                k=List.size();
            }
            return k;
        }
        /**
         * Rows are bound by position alone, so getItem returns null and getItemId returns 0.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }
        @Override
        public long getItemId(int position) {
            return 0;
        }
        /**
         * Only delegates to the base method.
         */
        public void notifyDataSetChanged(){
            super.notifyDataSetChanged();
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View vi=null;
            if(getCount() > 0){
                vi=inflater.inflate(R.layout.bluetoothdevice, null);
                Holder holder=new Holder();
                holder.iconimage=vi.findViewById(R.id.iconimage);
                holder.devicename=vi.findViewById(R.id.devicename);
                holder.devicmac=vi.findViewById(R.id.devicmac);
                String data[]=List.get(position);
                holder.devicename.setText(data[0]);
                holder.devicmac.setText(data[2]);
                // data[1] holds the device category, which may be unset
                String deviceClass = data[1] == null ? "" : data[1];
                if(deviceClass.equalsIgnoreCase("AUDIO_VIDEO")){
                    holder.iconimage.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.moviesymbolofvideocamera));
                }else if(deviceClass.equalsIgnoreCase("COMPUTER")){
                    holder.iconimage.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.laptop));
                }else if(deviceClass.equalsIgnoreCase("HEALTH")){
                    holder.iconimage.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.firstaid));
                }else if(deviceClass.equalsIgnoreCase("IMAGING")){
                    holder.iconimage.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.photoofalandscape));
                }else if(deviceClass.equalsIgnoreCase("MISC")){
                    holder.iconimage.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.medal));
                }else if(deviceClass.equalsIgnoreCase("NETWORKING")){
                    holder.iconimage.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.share));
                }else if(deviceClass.equalsIgnoreCase("PERIPHERAL")){
                    holder.iconimage.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.toolsandutensils));
                }else if(deviceClass.equalsIgnoreCase("PHONE")){
                    holder.iconimage.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.phoneicon));
                }else if(deviceClass.equalsIgnoreCase("TOY")) {
                    holder.iconimage.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.teddybear));
                }else if(deviceClass.equalsIgnoreCase("UNCATEGORIZED")){
                    holder.iconimage.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.unknownprofile));
                }else if(deviceClass.equalsIgnoreCase("WEARABLE")){
                    holder.iconimage.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.wearable));
                }
                // print does a blocking connect, so it runs on a new thread. The lock on the
                // activity makes a second tap wait until the first print has connected and handed
                // off its write.
                vi.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                synchronized (AepsChallan.this) {
                                    new StartPrinting(position).print();
                                }
                            }
                        }).start();
                    }
                });
            }
            return vi;
        }
    }
}
