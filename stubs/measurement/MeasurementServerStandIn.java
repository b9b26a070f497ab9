package measurement;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.command.Command;
import org.apache.ftpserver.command.CommandFactoryFactory;
import org.apache.ftpserver.command.impl.STOR;
import org.apache.ftpserver.command.impl.USER;
import org.apache.ftpserver.ConnectionConfigFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.FtpFile;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.impl.DefaultFtpRequest;
import org.apache.ftpserver.listener.Listener;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.ConcurrentLoginPermission;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.LockSupport;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Stand-in for the company's speed-test measurement server that
 * com.ericsson.mbbmeasurement.util.MeasureHandler measures against, which can't be had. On this
 * machine's loopback (127.0.0.1) only, it serves what that client asks for:
 * <ul>
 * <li>FTP (Apache FtpServer), login {@link #FTP_USER} / {@link #FTP_PASSWORD} as in
 * MeasureHandler.configureFromAction; an empty user name is taken as the account "si". A RETR of
 * {@code <dir>/<n>KB.bin} or {@code <dir>/<n>MB.bin} (the names TransferSizeUtil builds, e.g.
 * /home/si/download/40MB.bin) gets a file of n KiB or MiB, made when first asked for; a session
 * starts in /home/si/upload/, where the client STOREs and then DELEtes its upload by bare name;
 * an ABOR during a STOR closes its data connection, as on servers that watch the control connection.</li>
 * <li>HTTP (the JDK's HttpServer): GET or POST of any path ending in such a sized name gets that many
 * bytes; a POST or PUT to {@code /upload/<name>} is read to the end and answered 200 with the
 * byte count; {@code /Copernicus/Copernicus.htm} is the web-download page, listing its objects as
 * "OBJECT n,name,bytes," and each {@code /Copernicus/<name>} serves that object.</li>
 * <li>UDP: "#actid=1#buf=B#num=N#burst=0|1##" is answered by N datagrams of B bytes (one a
 * millisecond when burst=1, else up to 100,000 a second); every "#actid=2..." datagram is acknowledged
 * by one short datagram. Answers go to the datagram's source address and port.</li>
 * </ul>
 * The client as written connects to ports 21, 80 and 9810; main takes those unless told others.
 * Run alone with: java -cp (this, ftpserver-core, ftplet-api, mina-core, slf4j-api)
 * measurement.MeasurementServerStandIn [ftpPort httpPort udpPort]
 */
public class MeasurementServerStandIn {

    public static final String FTP_USER = "";
    public static final String FTP_PASSWORD = "FTP_PASSWORD_PLACEHOLDER";
    /** The FTP account an empty USER name logs in to; USER si works the same. */
    public static final String FTP_ACCOUNT = "si";
    public static final String DOWNLOAD_PATH = "/home/si/download/";
    public static final String UPLOAD_PATH = "/home/si/upload/";

    private static final Pattern SIZED = Pattern.compile("(\\d{1,7})(KB|MB)\\.bin");
    private static final Pattern UDP_REQUEST =
            Pattern.compile("#actid=(\\d+)#buf=(\\d+)#num=(\\d+)#burst=(\\d)##.*", Pattern.DOTALL);
    private static final int[] OBJECT_KB = {48, 12, 6, 96, 24, 3, 64, 16, 8, 128, 32, 4, 40, 20, 10, 80, 2, 56, 14, 28};
    private static final String[] OBJECT_TYPES = {"jpg", "css", "js", "png"};
    private static final byte[] BLOCK = new byte[64 * 1024];

    static {
        new Random(9810).nextBytes(BLOCK);
    }

    private final InetAddress loopback = InetAddress.getLoopbackAddress();
    private final File root;
    private final FtpServer ftp;
    private final Listener ftpListener;
    private final HttpServer http;
    private final DatagramSocket udp;
    private final ExecutorService workers = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "measurement-stand-in");
        thread.setDaemon(true);
        return thread;
    });

    /** Listens on 127.0.0.1 at these ports; 0 takes a free one. */
    public MeasurementServerStandIn(int ftpPort, int httpPort, int udpPort) throws IOException, FtpException {
        root = Files.createTempDirectory("measurement-stand-in").toFile();
        new File(root, DOWNLOAD_PATH).mkdirs();
        new File(root, UPLOAD_PATH).mkdirs();

        FtpServerFactory ftpFactory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress(loopback.getHostAddress());
        listener.setPort(ftpPort);
        ftpFactory.addListener("default", listener.createListener());
        UserManager users = new PropertiesUserManagerFactory().createUserManager();
        BaseUser user = new BaseUser();
        user.setName(FTP_ACCOUNT);
        user.setPassword(FTP_PASSWORD);
        user.setHomeDirectory(root.getPath());
        user.setAuthorities(List.<Authority>of(new WritePermission(), new ConcurrentLoginPermission(0, 0)));
        users.save(user);
        ftpFactory.setUserManager(users);
        ConnectionConfigFactory connections = new ConnectionConfigFactory();
        connections.setMaxLogins(0); // the client never logs out; idle sessions end after 300 s
        ftpFactory.setConnectionConfig(connections.createConnectionConfig());
        Command stockUser = new USER();
        CommandFactoryFactory commands = new CommandFactoryFactory();
        commands.addCommand("USER", (session, context, request) -> stockUser.execute(session, context,
                request.hasArgument() ? request : new DefaultFtpRequest("USER " + FTP_ACCOUNT)));
        Command stockStor = new STOR(); // on a worker, so the session hears an ABOR during the upload
        commands.addCommand("STOR", (session, context, request) -> workers.execute(() -> {
            try {
                stockStor.execute(session, context, request);
            } catch (IOException | FtpException e) {
                // the session is gone
            }
        }));
        ftpFactory.setCommandFactory(commands.createCommandFactory());
        ftpFactory.getFtplets().put("measurement", new DefaultFtplet() {
            @Override
            public FtpletResult onLogin(FtpSession session, FtpRequest request) throws FtpException {
                session.getFileSystemView().changeWorkingDirectory(UPLOAD_PATH);
                return FtpletResult.DEFAULT;
            }

            @Override
            public FtpletResult onDownloadStart(FtpSession session, FtpRequest request) throws FtpException, IOException {
                if (request.hasArgument()) {
                    FtpFile file = session.getFileSystemView().getFile(request.getArgument());
                    makeSizedFile(new File(root, file.getAbsolutePath()), file.getName());
                }
                return FtpletResult.DEFAULT;
            }
        });
        ftp = ftpFactory.createServer();
        ftp.start();
        ftpListener = ftpFactory.getListener("default");

        http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
        http.createContext("/", this::handleHttp);
        http.setExecutor(workers);
        http.start();

        udp = new DatagramSocket(new InetSocketAddress(loopback, udpPort));
        workers.execute(this::receiveUdp);
    }

    public int getFtpPort() {
        return ftpListener.getPort();
    }

    public int getHttpPort() {
        return http.getAddress().getPort();
    }

    public int getUdpPort() {
        return udp.getLocalPort();
    }

    public void stop() {
        ftp.stop();
        http.stop(0);
        udp.close();
        workers.shutdownNow();
        try (Stream<java.nio.file.Path> files = Files.walk(root.toPath())) {
            files.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
        } catch (IOException e) {
            // left in the temp directory
        }
    }

    /** Bytes named by a sized file name such as 40MB.bin or 800KB.bin, else -1. */
    private static long sizeOf(String name) {
        Matcher sized = SIZED.matcher(name);
        if (!sized.matches()) {
            return -1;
        }
        return Long.parseLong(sized.group(1)) * (sized.group(2).equals("MB") ? 1024 * 1024 : 1024);
    }

    /** Makes a sized file (sparse, so it costs no disk) the first time it is asked for. */
    private synchronized void makeSizedFile(File file, String name) throws IOException {
        long size = sizeOf(name);
        if (size >= 0 && !file.exists() && (file.getParentFile().isDirectory() || file.getParentFile().mkdirs())) {
            try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
                out.setLength(size);
            }
        }
    }

    private void handleHttp(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        long received = drain(exchange.getRequestBody());
        if (path.startsWith("/upload/") && !name.isEmpty()) {
            reply(exchange, 200, (received + "\n").getBytes(StandardCharsets.US_ASCII));
        } else if (path.equals("/Copernicus/Copernicus.htm")) {
            StringBuilder page = new StringBuilder("<html><head><title>Copernicus</title></head><body>\n");
            for (int i = 1; i <= OBJECT_KB.length; i++) {
                page.append("<!-- OBJECT ").append(i).append(',').append(objectName(i)).append(',')
                        .append(OBJECT_KB[i - 1] * 1024).append(", -->\n");
            }
            reply(exchange, 200, page.append("</body></html>\n").toString().getBytes(StandardCharsets.US_ASCII));
        } else if (path.startsWith("/Copernicus/") && objectIndex(name) > 0) {
            sendBytes(exchange, OBJECT_KB[objectIndex(name) - 1] * 1024L);
        } else if (sizeOf(name) >= 0) {
            sendBytes(exchange, sizeOf(name));
        } else {
            reply(exchange, 404, "Not served by the measurement server stand-in\n".getBytes(StandardCharsets.US_ASCII));
        }
    }

    private static String objectName(int index) {
        return String.format("object%02d.%s", index, OBJECT_TYPES[index % OBJECT_TYPES.length]);
    }

    private static int objectIndex(String name) {
        for (int i = 1; i <= OBJECT_KB.length; i++) {
            if (objectName(i).equals(name)) {
                return i;
            }
        }
        return -1;
    }

    private static long drain(InputStream in) throws IOException {
        long total = 0;
        byte[] buffer = new byte[64 * 1024];
        for (int n; (n = in.read(buffer)) > 0; ) {
            total += n;
        }
        return total;
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "text/html");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void sendBytes(HttpExchange exchange, long size) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        boolean head = exchange.getRequestMethod().equals("HEAD");
        exchange.sendResponseHeaders(200, head ? -1 : size == 0 ? -1 : size);
        try (OutputStream out = exchange.getResponseBody()) {
            for (long left = head ? 0 : size; left > 0; left -= BLOCK.length) {
                out.write(BLOCK, 0, (int) Math.min(left, BLOCK.length));
            }
        }
    }

    private void receiveUdp() {
        byte[] buffer = new byte[64 * 1024];
        while (!udp.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                udp.receive(packet);
            } catch (IOException e) {
                return;
            }
            Matcher request = UDP_REQUEST.matcher(
                    new String(packet.getData(), 0, packet.getLength(), StandardCharsets.US_ASCII));
            if (!request.matches()) {
                continue;
            }
            SocketAddress client = packet.getSocketAddress();
            try {
                if (request.group(1).equals("1")) {
                    int size = Math.max(1, Math.min(Integer.parseInt(request.group(2)), 65000));
                    int count = Math.min(Integer.parseInt(request.group(3)), 10_000_000);
                    boolean burst = request.group(4).equals("1");
                    workers.execute(() -> sendUdp(client, size, count, burst));
                } else if (request.group(1).equals("2")) {
                    byte[] ack = "#ack##".getBytes(StandardCharsets.US_ASCII);
                    udp.send(new DatagramPacket(ack, ack.length, client));
                }
            } catch (IOException | NumberFormatException e) {
                // a datagram that can't be answered is dropped, as on the real line
            }
        }
    }

    private void sendUdp(SocketAddress client, int size, int count, boolean burst) {
        DatagramPacket packet = new DatagramPacket(new byte[size], size, client);
        long start = System.nanoTime();
        try {
            for (int i = 0; i < count && !udp.isClosed(); i++) {
                System.arraycopy(BLOCK, (i * 7919) % (BLOCK.length - size), packet.getData(), 0, size);
                if (burst || i % 32 == 0) { // burst: 1 a ms; else up to 100,000 a second, which loopback keeps
                    LockSupport.parkNanos(start + i * (burst ? 1_000_000L : 10_000L) - System.nanoTime());
                }
                udp.send(packet);
            }
        } catch (IOException e) {
            // the client is gone
        }
    }

    /** Runs the stand-in at the ports the client as written uses (21, 80, 9810), or at those given. */
    public static void main(String[] args) throws Exception {
        int[] ports = {21, 80, 9810};
        for (int i = 0; i < args.length && i < ports.length; i++) {
            ports[i] = Integer.parseInt(args[i]);
        }
        MeasurementServerStandIn standIn = new MeasurementServerStandIn(ports[0], ports[1], ports[2]);
        System.out.println("Measurement server stand-in on 127.0.0.1: FTP " + standIn.getFtpPort()
                + " (user \"" + FTP_USER + "\" or " + FTP_ACCOUNT + ", password " + FTP_PASSWORD + "), HTTP "
                + standIn.getHttpPort() + ", UDP " + standIn.getUdpPort() + ", files under " + standIn.root
                + "; Ctrl-C stops it.");
        Runtime.getRuntime().addShutdownHook(new Thread(standIn::stop));
    }
}
