/*
 * Shows one vehicle's details fetched from the service and, when the isObd extra is true and a
 * PosApi is available, prints them as a receipt. onCreate starts a background thread that runs the
 * CarDetail request, then fills the views from CarDetail's static fields on the UI thread. Printer
 * setup runs in order: initPrinter opens the serial device, a PrintQueue is built on the same
 * PosApi, and the print button routes to print. printerOk and isPrinting are set by callbacks and
 * read by print; onDestroy closes the device and the queue.
 */
package com.selrenix.car;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.posapi.PosApi;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.selrenix.car.Manager.TokenManager;
import com.selrenix.car.printer.PrintQueue;

import java.io.File;
import java.io.FileWriter;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CarDetailActivity extends FragmentActivity {
    /**
     * Taken from the intent and used only as the first line of the printed text.
     */
    private String vin;

    //printer
    PosApi posApi;
    /**
     * Created only when isObd is true and a PosApi exists; otherwise it stays null, which
     * onDestroy checks.
     */
    PrintQueue printQueue;
    /**
     * Set to true only by the com event callback registered in initPrinter, on an open result of
     * 1; print refuses to run until then.
     */
    boolean printerOk = false;

    /**
     * Set by print and cleared by the queue's onFailed and onFinish callbacks, so a second tap
     * while a job runs only shows a toast.
     */
    boolean isPrinting = false;
    /**
     * Looked up only when isObd is true; the print callbacks write its text.
     */
    Button printBtn;
    boolean isObd=false;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DnaApplication.getInstance().addActivity(this);
        setContentView(R.layout.car_detail);
        Intent intent = this.getIntent();
        final String id = intent.getStringExtra("id");
        vin = intent.getStringExtra("vin");
        isObd=intent.getBooleanExtra("isObd",false);
        // The CarDetail constructor performs the request synchronously and writes its static
        // fields, so it runs off the UI thread, and the views are touched only after it returns,
        // inside runOnUiThread.
        new Thread(() -> {
            new CarDetail(id, TokenManager.getManager().getToken());
            runOnUiThread(() -> {
                // Only the literal "false" shows the re-login dialog, which a failed request also
                // sets. Any other Status goes to the display branch.
                if (CarDetail.Status.equals("false")) {
                    final View reportView = getLayoutInflater().inflate(R.layout.dialog_notice, (ViewGroup) findViewById(R.id.dialog));
                    final TextView text = (TextView) reportView.findViewById(R.id.text);
                    text.setText(CarDetail.Error);
                    // Re-login starts LoginActivity and finishes this screen, so the failed detail
                    // screen is removed from the back stack.
                    new AlertDialog.Builder(this).setTitle("注意").setView(reportView).setPositiveButton("重新登录", (dialog, which) -> {
                        Intent loginIntent = new Intent();
                        loginIntent.setClass(this,LoginActivity.class);
                        startActivity(loginIntent);
                        finish();

                    }).show();
                } else {
                    // productionTime arrives as /Date(millis)/, and stripping both wrappers leaves
                    // the millisecond count: "/Date(86400000)/" becomes 86400000, one day after
                    // the epoch, shown as 1970-01-02 when the device time zone is UTC. Any other
                    // character left over makes parseLong throw.
                    String dates = CarDetail.productionTime.replace("/Date(", "").replace(")/", "");
                    Date date = new Date(Long.parseLong(dates));
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

                    ((TextView) findViewById(R.id.Manufacturer)).setText(CarDetail.Manufacturer);
                    ((TextView) findViewById(R.id.Brand)).setText(CarDetail.Brand);
                    ((TextView) findViewById(R.id.Model)).setText(CarDetail.Model);
                    ((TextView) findViewById(R.id.date)).setText(formatter.format(date));
                    ((TextView) findViewById(R.id.Type)).setText(CarDetail.Type);
                    ((TextView) findViewById(R.id.Level)).setText(CarDetail.Level);
                    ((TextView) findViewById(R.id.salesStatus)).setText(CarDetail.salesStatus);
                    ((TextView) findViewById(R.id.productionStatus)).setText(CarDetail.productionStatus);
                    ((TextView) findViewById(R.id.countryMark)).setText(CarDetail.countryMark);
                    ((TextView) findViewById(R.id.enginePower)).setText(CarDetail.enginePower);
                    ((TextView) findViewById(R.id.number)).setText(CarDetail.number);
                    ((TextView) findViewById(R.id.EngineModel)).setText(CarDetail.EngineModel);
                }
            });
        }).start();

        // Printer setup happens only for the isObd extra; without a PosApi from the application no
        // queue is built and the button is hidden.
        if(isObd) {
            posApi = DnaApplication.getInstance().getPosApi();
            if(posApi!=null) {
                // initPrinter registers the com listener and opens the device before the
                // PrintQueue is created on the same PosApi.
                initPrinter();
                printQueue = new PrintQueue(CarDetailActivity.this, posApi);
                printQueue.init();
                printQueue.setOnPrintListener(new PrintQueue.OnPrintListener() {
                    @Override
                    public void onFailed(int type) {
                        // Failure codes 1 to 4 each pick a tip from string resources; any other
                        // code shows nothing but still resets the button text and isPrinting
                        // below.
                        switch (type) {
                            case 1:
                                showTip(getString(R.string.print_no_paper));
                                break;
                            case 2:
                                showTip(getString(R.string.print_failed));
                                break;
                            case 3:
                                showTip(getString(R.string.print_voltate_low));
                                break;
                            case 4:
                                showTip(getString(R.string.print_voltate_high));
                                break;
                        }
                        // Only the button text is posted to the UI thread; isPrinting is cleared
                        // directly on the callback's thread.
                        runOnUiThread(() -> printBtn.setText("打印"));
                        isPrinting = false;
                    }

                    @Override
                    public void onFinish() {
                        isPrinting = false;
                        runOnUiThread(() -> {
                            Toast.makeText(CarDetailActivity.this, "打印完成", Toast.LENGTH_SHORT).show();
                            printBtn.setText("打印");
                        });
                    }

                    @Override
                    public void onGetState(int state) {
                        // States 0 and 1 each get a toast; other values are ignored.
                        switch (state) {
                            case 0:
                                runOnUiThread(() -> Toast.makeText(CarDetailActivity.this, "有纸", Toast.LENGTH_SHORT).show());
                                break;
                            case 1:
                                runOnUiThread(() -> Toast.makeText(CarDetailActivity.this, "缺纸", Toast.LENGTH_SHORT).show());
                                break;
                        }
                    }

                    @Override
                    public void onPrinterSetting(int state) {
                        // Printer-setting codes 0 to 2 each get a toast; other values are ignored.
                        switch (state) {
                            case 0:
                                runOnUiThread(() -> Toast.makeText(CarDetailActivity.this, "持续有纸", Toast.LENGTH_SHORT).show());
                                break;
                            case 1:
                                runOnUiThread(() -> Toast.makeText(CarDetailActivity.this, "缺纸", Toast.LENGTH_SHORT).show());
                                break;
                            case 2:
                                runOnUiThread(() -> Toast.makeText(CarDetailActivity.this, "检测到黑标", Toast.LENGTH_SHORT).show());
                                break;
                        }
                    }
                });
            }
            printBtn = (Button) findViewById(R.id.print);
            // Visibility repeats the posApi check, so when isObd is true but no PosApi exists the
            // button is hidden and print cannot be triggered.
            printBtn.setVisibility((isObd&&posApi!=null)?View.VISIBLE:View.GONE);
            printBtn.setOnClickListener(v -> print());
        }
    }

    /**
     * A failed write to the node is only logged and setup continues. The device open is
     * asynchronous: initDeviceEx returns at once, and the outcome arrives later through the com
     * listener registered just before it.
     */
    private void initPrinter(){
        // 打开设备前向 set_sam 节点写入 "1"
        try {
            FileWriter write = new FileWriter(new File("/proc/gpiocontrol/set_sam"));
            write.write("1");
            write.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(posApi!=null){
            posApi.setOnComEventListener((eventType, result, data, length) -> {
                if (eventType == 0) {
                    if (result == 1) {
                        printerOk = true;
                    }else{
                        // A failed open only shows a toast; printerOk stays false, so print shows
                        // the init-failure tip instead of queuing.
                        Toast.makeText(getApplicationContext(),"初始化失败",Toast.LENGTH_SHORT).show();
                    }
                }
            });
            posApi.initDeviceEx("/dev/ttyMT2");
        }
    }

    private void showTip(String tip) {
        new AlertDialog.Builder(this).setTitle(getString(R.string.tips)).setMessage(tip).setNegativeButton(getString(R.string.close), (dialog, which) -> {
            dialog.dismiss();
        }).show();
    }

    /**
     * Checks run in order: the printer must have reported a successful open, then no job may be in
     * progress. It then marks the job started and builds the receipt text from vin and CarDetail's
     * statics. The text is encoded as GBK, queued with align 1 and started; the listener callbacks
     * clear isPrinting when the job ends.
     */
    private void print() {

        try {
            if (!printerOk) {
                showTip("打印机初始化失败");
                return;
            }
            if (isPrinting) {
                Toast.makeText(this, "打印中，请稍后！", Toast.LENGTH_SHORT).show();
                return;
            }
            isPrinting = true;
            printBtn.setText("打印中...");
            // Same /Date(millis)/ unwrapping as onCreate; an empty productionTime, left by a
            // failed request, makes parseLong throw.
            String dates = CarDetail.productionTime.replace("/Date(", "").replace(")/", "");
            Date date = new Date(Long.parseLong(dates));
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            String data =vin+
                            "\n--------------------------------\n"+
                    "生产厂商："+CarDetail.Manufacturer+
                            "\n品    牌："+CarDetail.Brand+
                            "\n车    型："+CarDetail.Model+
                            "\n生产年份："+formatter.format(date)+
                            "\n车辆类型："+CarDetail.Type+
                            "\n车辆级别："+CarDetail.Level+
                            "\n销售状态："+CarDetail.salesStatus+
                            "\n生产状态："+CarDetail.productionStatus+
                            "\n国    标："+CarDetail.countryMark+
                            "\n排    量："+CarDetail.enginePower+
                            "\n发动机型号："+CarDetail.EngineModel

                    +"\n\n--------------------------------"
                            +"示例企业\n\n\n\n\n";

            // Align 1 selects the magnifyDouble prefix in addPrintTextWithSize; 60 is passed
            // through unchanged as the queue's font size.
            addPrintTextWithSize(1, 60, data.getBytes("GBK"));
            printQueue.printStart();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Prepends a three-byte command to the data and hands the result to the print queue: align 1
     * uses magnifyDouble, align 2 uses reset, and any other align queues nothing. For 10 data
     * bytes the queued array is 13 bytes, with the command at indices 0 to 2 and the data from
     * index 3.
     */
    private void addPrintTextWithSize(int align, int fontsize, byte[] data) {
        if (data == null)
            return;
        byte[] reset = {0x1b, 0x57, 0x02};
        byte[] magnifyDouble = {0x1b, 0x57, 0x01};

        if (align == 1) {
            byte[] temp = new byte[data.length + 3];
            System.arraycopy(magnifyDouble, 0, temp, 0, 3);
            System.arraycopy(data, 0, temp, 3, data.length);
            printQueue.addText(fontsize, temp);
        } else if (align == 2) {
            byte[] temp = new byte[data.length + 3];
            System.arraycopy(reset, 0, temp, 0, 3);
            System.arraycopy(data, 0, temp, 3, data.length);
            printQueue.addText(fontsize, temp);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Device and queue are closed only if they were created, since both stay null when isObd
        // is false or no PosApi exists.
        if(posApi!=null)
        posApi.closeDev();
        if(printQueue!=null)
        printQueue.close();

        // Writes "0" to the same node initPrinter set to "1"; this runs on every destroy, even
        // when the printer was never set up.
        try {
            FileWriter write = new FileWriter(new File("/proc/gpiocontrol/set_sam"));
            write.write("0");
            write.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
