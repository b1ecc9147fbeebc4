/*
 * Runs a one-port TCP server on the loopback address for the root-side engine. start opens a
 * system-chosen port and an AcceptThread. getPort hands that port to whoever launches the engine.
 * sendMessage writes length-delimited IpcPkg frames to the single connected client. The accept
 * thread admits only connections owned by uid 0, marks MQRunner IDLE, then dispatches each
 * received package until the stream ends. Disconnecting or stopping resets MQRunner to NOT_START
 * with root REFUSED. Every read and write of mServer and mClient happens under the instance lock.
 */
package com.zalrezo.mobileanjian.ipc;

import android.os.Handler;

import com.zalrezo.mobileanjian.ipc.MQRunner.RootState;
import com.zalrezo.mobileanjian.ipc.MQRunner.State;
import com.zalrezo.mobileanjian.ipc.proto.Ipc.IpcPkg;
import com.zalrezo.mobileanjian.ipc.proto.IpcConst;
import com.zalrezo.mobileanjian.ipc.proto.IpcConst.Command;
import com.zalrezo.mobileanjian.ipc.utils.CLog;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

//本地服务端：在回环地址上监听，root进程（脚本引擎）连接后与其交换IpcPkg
public class LocalServer {

    private static final String TAG = IpcConst.TAG;

    private static LocalServer mInstance = null;

    private ServerSocket mServer = null;
    private Socket mClient = null;      //已连接的root进程

    public synchronized static LocalServer getInstance() {
        if (mInstance == null) {
            mInstance = new LocalServer();
        }
        return mInstance;
    }

    public synchronized void start() {
        // A second start while the server exists does nothing, so the port already handed out
        // stays valid.
        if (mServer != null) {
            return;
        }
        try {
            // Port 0 lets the system pick a free port, and the backlog asked for is 1. Binding to
            // loopback keeps the port off the external interfaces.
            mServer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
            new AcceptThread(mServer).start();
        } catch (IOException e) {
            CLog.i(TAG, "LocalServer start failed: " + e);
        }
    }

    //root进程启动时要连接的端口
    public synchronized int getPort() {
        // -1 means no server is open: before start, after stop, or after a failed bind.
        return mServer == null ? -1 : mServer.getLocalPort();
    }

    public synchronized boolean sendMessage(IpcPkg pkg) {
        // With no engine connected the package is dropped and the caller sees only the false
        // result.
        if (mClient == null) {
            return false;
        }
        try {
            pkg.writeDelimitedTo(mClient.getOutputStream());
            return true;
        } catch (IOException e) {
            CLog.i(TAG, "sendMessage failed: " + e);
            return false;
        }
    }

    public synchronized void stop() {
        try {
            if (mServer != null) {
                mServer.close();
            }
        } catch (IOException e) {
            CLog.i(TAG, "LocalServer stop: " + e);
        }
        mServer = null;
        // Passing the current client makes disconnect's identity check pass, so the state is reset
        // even when no client is connected, because null equals null.
        disconnect(mClient);
    }

    //root进程已断开或服务已停止：回到未启动状态，下次运行时重新启动
    private synchronized void disconnect(Socket client) {
        // Ignores a stale socket: if a newer client has replaced mClient, closing the old one must
        // not clear the new connection or reset the state.
        if (client != mClient) {
            return;
        }
        try {
            if (client != null) {
                client.close();
            }
        } catch (IOException e) {
            CLog.i(TAG, "disconnect: " + e);
        }
        mClient = null;
        MQRunner.getInstance().setState(State.NOT_START);
        MQRunner.getInstance().setRootState(RootState.REFUSED);
    }

    //root进程发来的消息：提示信息交给LocalServerHandler，其余交给状态Handler
    private void dispatch(IpcPkg pkg) {
        CLog.d(TAG, "received cmd " + pkg.getCmd());
        // For SHOW_MESSAGE, the first arg1 value and the first arg2 string become the Message's
        // arg1 and obj. Every other cmd reaches the status Handler as a bare what code.
        if (pkg.getCmd() == Command.SHOW_MESSAGE) {
            Handler handler = MqAgent.getInstance().getHanderA();
            if (handler != null) {
                handler.obtainMessage(Command.SHOW_MESSAGE, pkg.getArg1(0), 0, pkg.getArg2(0)).sendToTarget();
            }
            return;
        }
        Handler handler = MqAgent.getInstance().getHanderS();
        if (handler != null) {
            handler.sendEmptyMessage(pkg.getCmd());
        }
    }

    //连接方的uid：在/proc/net中找本地端口为对方端口、远端端口为本服务端口的连接，找不到时为-1
    private static int peerUid(Socket client) {
        // The engine's local port is this socket's remote port. /proc/net lists ports as four
        // uppercase hex digits after a colon, so port 8080 becomes ":1F90". In a row, fields[1] is
        // the local address, fields[2] the remote one, and fields[7] the uid.
        String local = String.format(":%04X", client.getPort());
        String remote = String.format(":%04X", client.getLocalPort());
        // tcp6 is searched before tcp and the first matching row wins. If neither table has the
        // connection, the result is -1.
        for (String table : new String[]{"/proc/net/tcp6", "/proc/net/tcp"}) {
            try (BufferedReader reader = new BufferedReader(new FileReader(table))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    String[] fields = line.trim().split("\\s+");
                    if (fields.length > 7 && fields[1].endsWith(local) && fields[2].endsWith(remote)) {
                        return Integer.parseInt(fields[7]);
                    }
                }
            } catch (IOException e) {
                CLog.i(TAG, "peerUid: " + e);
            }
        }
        return -1;
    }

    //依次接受root进程的连接，并读取其发来的消息直到断开
    private class AcceptThread extends Thread {
        private final ServerSocket mServerSocket;

        AcceptThread(ServerSocket server) {
            this.mServerSocket = server;
        }

        @Override
        public void run() {
            while (true) {
                Socket client;
                try {
                    // accept blocks until a connection arrives. stop closes this socket, which
                    // makes accept throw and ends the thread.
                    client = mServerSocket.accept();
                } catch (IOException e) {
                    return;     //服务已停止
                }
                // A failed lookup (-1) is refused just like any other non-root uid.
                if (peerUid(client) != 0) {     //只接受root进程的连接
                    CLog.i(TAG, "refused a connection that is not from root");
                    try {
                        client.close();
                    } catch (IOException e) {
                        CLog.i(TAG, "close: " + e);
                    }
                    continue;
                }
                // The lock keeps sendMessage from seeing a half-updated client. Only one client is
                // served at a time, because this same thread reads it until it closes.
                synchronized (LocalServer.this) {
                    mClient = client;
                    MQRunner.getInstance().setState(MQRunner.State.IDLE);
                }
                try {
                    IpcPkg pkg;
                    // parseDelimitedFrom returns null at a clean end of stream, which ends the
                    // loop just as an IOException does.
                    while ((pkg = IpcPkg.parseDelimitedFrom(client.getInputStream())) != null) {
                        dispatch(pkg);
                    }
                } catch (IOException e) {
                    CLog.i(TAG, "root process: " + e);
                }
                disconnect(client);
            }
        }
    }
}
