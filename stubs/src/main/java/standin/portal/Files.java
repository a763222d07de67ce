/* Stand-in course portal: the files it serves, built on request: each course's imsmanifest.xml and
 * media (a real small PDF, a silent MP3, placeholder MP4 bytes, data.zip with data.xml / course.xml
 * and slides, an HTML page), plain coloured PNG pictures, uploaded files and simple web pages. */
package standin.portal;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class Files {
    static final String APK = "/tm/app/CloudClassRoom.apk";

    private Files() {
    }

    static void register(CoursePortal p) {
        // the newest app package, once published (CoursePortal.publishApp); until then none
        p.routes.put("/tm/app/CloudClassRoom.apk", r -> p.uploads.containsKey(APK)
                ? new CoursePortal.FileReply("application/vnd.android.package-archive", p.uploads.get(APK)) : null);
    }

    static CoursePortal.Endpoint find(CoursePortal p, String path) {
        if (p.uploads.containsKey(path)) return r -> new CoursePortal.FileReply("image/jpeg", p.uploads.get(path));
        if (path.startsWith("/tm/course/")) return r -> courseFile(p, path.substring("/tm/course/".length()));
        if (path.startsWith("/tm/upload/")) return r -> new CoursePortal.FileReply("image/png", png(64, 48, Math.abs(path.hashCode())));
        if (path.startsWith("/tm/resource/")) return r -> new CoursePortal.FileReply("application/pdf", pdf(3, 595, 842));
        if (path.endsWith(".html") || path.endsWith(".action") || path.startsWith("/tm/device/")) {
            return r -> page(p, r);
        }
        return null;
    }

    static int resourceSize(JsonObject res) {
        return pdf(3, 595, 842).length;
    }

    /** <course_no>/imsmanifest.xml or <course_no>/<folder>/<file>. */
    private static Object courseFile(CoursePortal p, String rest) throws IOException {
        String[] parts = rest.split("/");
        JsonObject course = null;
        for (JsonElement e : p.arr("courses")) {
            if (e.getAsJsonObject().get("course_no").getAsString().equals(parts[0])) course = e.getAsJsonObject();
        }
        if (course == null) return null;
        if (parts.length == 2 && parts[1].equals("imsmanifest.xml")) {
            return new CoursePortal.FileReply("text/xml", manifest(course).getBytes(StandardCharsets.UTF_8));
        }
        if (parts.length != 3 || !hasFolder(course, parts[1])) return null;
        switch (parts[2]) {
            case "1.mp4":
                return new CoursePortal.FileReply("video/mp4", mp4(48 * 1024));
            case "1_L.mp4":
                return new CoursePortal.FileReply("video/mp4", mp4(24 * 1024));
            case "1_H.mp4":
                return new CoursePortal.FileReply("video/mp4", mp4(96 * 1024));
            case "1.pdf":
                return new CoursePortal.FileReply("application/pdf", pdf(4, 595, 842));
            case "1.mp3":
                return new CoursePortal.FileReply("audio/mpeg", mp3(12));
            case "data.zip":
                return new CoursePortal.FileReply("application/zip", dataZip());
            case "index.html":
                return new CoursePortal.FileReply("text/html; charset=utf-8",
                        ("<html><body><h1>" + course.get("course_name").getAsString() + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
            default:
                return null;
        }
    }

    private static boolean hasFolder(JsonObject course, String folder) {
        for (JsonElement ch : course.getAsJsonArray("scos")) {
            for (JsonElement it : ch.getAsJsonObject().getAsJsonArray("items")) {
                if (it.getAsJsonObject().get("folder").getAsString().equals(folder)) return true;
            }
        }
        return false;
    }

    /** SCORM manifest: an item per chapter (its resource is its first item's folder) holding an item per lesson. */
    static String manifest(JsonObject course) {
        String page = course.get("courseware_type").getAsInt() == 5 ? "index.html" : "index.xml";
        StringBuilder items = new StringBuilder(), resources = new StringBuilder();
        for (JsonElement e : course.getAsJsonArray("scos")) {
            JsonObject ch = e.getAsJsonObject();
            JsonObject first = ch.getAsJsonArray("items").get(0).getAsJsonObject();
            items.append("<item identifier=\"").append(ch.get("id").getAsString()).append("\"><title>")
                    .append(ch.get("title").getAsString()).append("</title>");
            resources.append("<resource identifier=\"").append(ch.get("id").getAsString()).append("\" type=\"webcontent\" href=\"")
                    .append(first.get("folder").getAsString()).append("/").append(page).append("\"/>");
            for (JsonElement i : ch.getAsJsonArray("items")) {
                JsonObject it = i.getAsJsonObject();
                items.append("<item identifier=\"i_").append(it.get("id").getAsString()).append("\" identifierref=\"")
                        .append(it.get("id").getAsString()).append("\"><title>").append(it.get("title").getAsString())
                        .append("</title><metadata><duration>").append(it.get("duration").getAsString()).append("</duration></metadata></item>");
                resources.append("<resource identifier=\"").append(it.get("id").getAsString()).append("\" type=\"webcontent\" href=\"")
                        .append(it.get("folder").getAsString()).append("/").append(page).append("\"/>");
            }
            items.append("</item>");
        }
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><manifest identifier=\"" + course.get("course_no").getAsString()
                + "\"><organizations><organization identifier=\"org\"><title>" + course.get("course_name").getAsString()
                + "</title>" + items + "</organization></organizations><resources>" + resources + "</resources></manifest>";
    }

    /** A PDF of the given number of pages; page n shows n grey bars on white, so pages tell apart. */
    static byte[] pdf(int pages, int w, int h) {
        StringBuilder sb = new StringBuilder("%PDF-1.4\n");
        java.util.List<Integer> offsets = new java.util.ArrayList<>();
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages; i++) kids.append(3 + 2 * i).append(" 0 R ");
        offsets.add(sb.length());
        sb.append("1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n");
        offsets.add(sb.length());
        sb.append("2 0 obj << /Type /Pages /Kids [").append(kids).append("] /Count ").append(pages).append(" >> endobj\n");
        for (int i = 0; i < pages; i++) {
            StringBuilder content = new StringBuilder("0.9 0.9 0.9 rg 20 20 ").append(w - 40).append(' ').append(h - 40).append(" re f 0.3 0.3 0.3 rg ");
            for (int b = 0; b <= i; b++) content.append(40 + b * 40).append(' ').append(h - 120).append(" 20 80 re f ");
            offsets.add(sb.length());
            sb.append(3 + 2 * i).append(" 0 obj << /Type /Page /Parent 2 0 R /MediaBox [0 0 ").append(w).append(' ').append(h)
                    .append("] /Resources << >> /Contents ").append(4 + 2 * i).append(" 0 R >> endobj\n");
            offsets.add(sb.length());
            sb.append(4 + 2 * i).append(" 0 obj << /Length ").append(content.length()).append(" >> stream\n").append(content)
                    .append("\nendstream endobj\n");
        }
        int xref = sb.length();
        sb.append("xref\n0 ").append(offsets.size() + 1).append("\n0000000000 65535 f \n");
        for (int off : offsets) sb.append(String.format("%010d 00000 n \n", off));
        sb.append("trailer << /Size ").append(offsets.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    /** Silent MPEG-1 Layer III at 128 kbit/s, 44.1 kHz: 417-byte frames of 1152 samples. */
    static byte[] mp3(int seconds) {
        int frames = seconds * 44100 / 1152;
        byte[] data = new byte[frames * 417];
        for (int f = 0; f < frames; f++) {
            data[f * 417] = (byte) 0xFF;
            data[f * 417 + 1] = (byte) 0xFB;
            data[f * 417 + 2] = (byte) 0x90;
            data[f * 417 + 3] = (byte) 0xC4;
        }
        return data;
    }

    /** An MP4 file type box followed by a free box: placeholder video bytes of the given size. */
    static byte[] mp4(int size) {
        byte[] data = new byte[size];
        byte[] ftyp = {0, 0, 0, 0x18, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'};
        System.arraycopy(ftyp, 0, data, 0, ftyp.length);
        int free = size - ftyp.length;
        data[24] = (byte) (free >>> 24);
        data[25] = (byte) (free >>> 16);
        data[26] = (byte) (free >>> 8);
        data[27] = (byte) free;
        data[28] = 'f';
        data[29] = 'r';
        data[30] = 'e';
        data[31] = 'e';
        return data;
    }

    /**
     * The audio-with-slides data: data.xml (outline sections with start positions, and the slide
     * pages with their start times), course.xml (the items: the slides played with the audio, and
     * a handout) and both PDFs. Attributes are in the order the app reads them.
     */
    static byte[] dataZip() throws IOException {
        String data = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root><menu>"
                + "<section name=\"开场\" pos=\"00:00:00\"><point name=\"问候\" pos=\"00:00:00\"/></section>"
                + "<section name=\"要点\" pos=\"00:00:04\"><point name=\"倾听\" pos=\"00:00:04\"/><point name=\"回应\" pos=\"00:00:08\"/></section>"
                + "</menu><document><page time=\"00:00:00\" title=\"1\"/><page time=\"00:00:04\" title=\"2\"/>"
                + "<page time=\"00:00:08\" title=\"3\"/></document></root>";
        String course = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><course>"
                + "<nav label=\"课件\" path=\"slides.pdf\" verb=\"play\"/>"
                + "<nav label=\"讲义\" path=\"notes.pdf\" verb=\"show\"><link label=\"讲义\" path=\"notes.pdf\"/></nav></course>";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            put(zip, "data.xml", data.getBytes(StandardCharsets.UTF_8));
            put(zip, "course.xml", course.getBytes(StandardCharsets.UTF_8));
            put(zip, "slides.pdf", pdf(3, 800, 600));
            put(zip, "notes.pdf", pdf(2, 595, 842));
        }
        return out.toByteArray();
    }

    private static void put(ZipOutputStream zip, String name, byte[] data) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(data);
        zip.closeEntry();
    }

    /** A solid PNG in a colour picked by seed. */
    static byte[] png(int w, int h, int seed) throws IOException {
        int[] palette = {0x90CAF9, 0xA5D6A7, 0xFFCC80, 0xCE93D8, 0x80CBC4, 0xEF9A9A};
        int rgb = palette[seed % palette.length];
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) {
                raw.write(rgb >> 16);
                raw.write(rgb >> 8 & 0xFF);
                raw.write(rgb & 0xFF);
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw.toByteArray());
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!d.finished()) z.write(buf, 0, d.deflate(buf));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(png, "IHDR", new byte[]{0, 0, (byte) (w >> 8), (byte) w, 0, 0, (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0});
        chunk(png, "IDAT", z.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        out.write(new byte[]{(byte) (data.length >>> 24), (byte) (data.length >>> 16), (byte) (data.length >>> 8), (byte) data.length});
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long c = crc.getValue();
        out.write(new byte[]{(byte) (c >>> 24), (byte) (c >>> 16), (byte) (c >>> 8), (byte) c});
    }

    /** A web page naming what it shows, with the request's parameters. */
    private static Object page(CoursePortal p, Http.Request r) {
        StringBuilder sb = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>").append(r.path)
                .append("</title></head><body><h1>").append(r.path.substring(r.path.lastIndexOf('/') + 1)).append("</h1><ul>");
        for (Map.Entry<String, String> e : r.params.entrySet()) sb.append("<li>").append(e.getKey()).append(": ").append(e.getValue()).append("</li>");
        return new CoursePortal.FileReply("text/html; charset=utf-8", sb.append("</ul></body></html>").toString().getBytes(StandardCharsets.UTF_8));
    }
}
