package com.zalrezo.mobileanjian.ipc;

import com.zalrezo.mobileanjian.ipc.proto.Ipc.IpcPkg;
import com.zalrezo.mobileanjian.ipc.proto.IpcConst.Command;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

/**
 * Stand-in for the script engine (eventservice.jar with libmqm.so, run as root by app_process): connects to
 * the app's LocalServer on the port it is given, prints each package it receives, and answers as an engine does.
 */
public class ClientService {

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[args.length - 1]);
        try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), port)) {
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            IpcPkg pkg;
            while ((pkg = IpcPkg.parseDelimitedFrom(in)) != null) {
                System.out.println("received " + pkg.toString().replace('\n', ' '));
                switch (pkg.getCmd()) {
                case Command.RUN_SCRIPT:
                    if (new File(pkg.getArg2(0)).canRead()) {
                        answer(out, Command.RUN_SCRIPT_OK);
                    } else {
                        IpcPkg.newBuilder().setCmd(Command.SHOW_MESSAGE).addArg1(-1)
                                .addArg2("无法读取脚本: " + pkg.getArg2(0)).build().writeDelimitedTo(out);
                        answer(out, Command.RUN_SCRIPT_FAILED);
                    }
                    break;
                case Command.STOP_SCRIPT:
                    answer(out, Command.STOP_SCRIPT_OK);
                    break;
                case Command.SCREENSHOT:
                    answer(out, Command.SCREENSHOT_DONE);
                    break;
                case Command.EXIT:
                    return;
                default:
                    break;
                }
            }
        }
    }

    private static void answer(OutputStream out, int cmd) throws IOException {
        IpcPkg.newBuilder().setCmd(cmd).build().writeDelimitedTo(out);
    }
}
