/*
 * Turns local course files into bean objects and, for many of the JSON feeds, into rows of the
 * xUtils database. An SRT subtitle asset is read line by line, and SCORM-style manifests and
 * outline XML files are walked with DOM (xParser) or XPath (parser). JSON text files are loaded
 * into one string by ReadTxtFile, parsed with org.json, and acted on only when the top-level
 * "status" is 1. Database writes go through the shared dbUtil field. The constructor takes it from
 * the MyDbHelper singleton, and several methods that receive a MyDbHelper overwrite it with that
 * helper's DbUtils, so later calls use whichever was set last. parseNoticeinfo and
 * saveAllUserCourse receive the JSON text itself in their filePath parameter rather than a path.
 */
package com.callerix.cloudclassroom_gaojian.tools;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.callerix.cloudclassroom_gaojian.MyApplication;
import com.callerix.cloudclassroom_gaojian.bean.Assign;
import com.callerix.cloudclassroom_gaojian.bean.Channel1;
import com.callerix.cloudclassroom_gaojian.bean.Chat;
import com.callerix.cloudclassroom_gaojian.bean.Class_Course;
import com.callerix.cloudclassroom_gaojian.bean.Course;
import com.callerix.cloudclassroom_gaojian.bean.Course1;
import com.callerix.cloudclassroom_gaojian.bean.CourseMenu;
import com.callerix.cloudclassroom_gaojian.bean.CourseMenuChild;
import com.callerix.cloudclassroom_gaojian.bean.CourseNav;
import com.callerix.cloudclassroom_gaojian.bean.CourseNavchild;
import com.callerix.cloudclassroom_gaojian.bean.DownCourse;
import com.callerix.cloudclassroom_gaojian.bean.GroupList;
import com.callerix.cloudclassroom_gaojian.bean.GroupUser;
import com.callerix.cloudclassroom_gaojian.bean.Notice;
import com.callerix.cloudclassroom_gaojian.bean.NoticeInfo;
import com.callerix.cloudclassroom_gaojian.bean.Photo;
import com.callerix.cloudclassroom_gaojian.bean.PhotoZanCount;
import com.callerix.cloudclassroom_gaojian.bean.Resource;
import com.callerix.cloudclassroom_gaojian.bean.SRT;
import com.callerix.cloudclassroom_gaojian.bean.Scorm;
import com.callerix.cloudclassroom_gaojian.bean.TCourse;
import com.callerix.cloudclassroom_gaojian.bean.Title_Href;
import com.callerix.cloudclassroom_gaojian.bean.User_Class;
import com.callerix.cloudclassroom_gaojian.bean.User_Course;
import com.callerix.cloudclassroom_gaojian.db.MyDbHelper;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * 解析数据
 */
public class Parse {
    /**
     * Used to open the SRT asset and to obtain the MyDbHelper singleton.
     */
    private Context context;
    /**
     * Database handle used by every persisting method. It is set in the constructor only when a
     * helper exists, and it is replaced by getResource, the photo and chat methods and
     * getNoticeRegister, so its value depends on which of them ran last.
     */
    private DbUtils dbUtil;
    /**
     * Helper obtained once in the constructor; getAssignList and getNoticeRegister use this field,
     * while other methods use the helper passed to them.
     */
    private MyDbHelper dbHelper;

    /**
     * Holds the array that getStudyClass picks according to its type argument; being a field, it
     * keeps its value between calls.
     */
    private JSONArray jsonArray;

    private MyApplication app;

    /**
     * Needs a Context from which MyDbHelper can build its singleton; construction does no parsing,
     * so all work happens in the individual parse methods.
     */
    public Parse(Context context) {
        this.context = context;
        app=MyApplication.getInstance();
        //获取数据库对象
        dbHelper = MyDbHelper.getInstance(context);
        // When no helper is available dbUtil stays null, and methods that use the field without
        // replacing it then fail with exceptions that their catch blocks may or may not cover.
        if (dbHelper != null) {
            dbUtil = dbHelper.getDbUtils();
        }
    }


    //解析SRT-----------------------------------------------------------------------------
    public SRT parseSrt() {
        // Reads the subtitle asset one cue at a time, where each cue is a block of non-blank lines
        // ended by a blank line or by end of file. Each cue's timing is converted to milliseconds
        // and stored with its text on the SRT object.
        SRT srt = new SRT();
        // 打开文件
        InputStream is = null;
        // The asset is opened from the app's assets folder; if it can't be opened, the empty SRT
        // is returned unchanged.
        try {
            is = context.getResources().getAssets().open("b.srt");
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            return srt;
        } catch (IOException e1) {
            e1.printStackTrace();
            return srt;
        }
        // InputStreamReader without a charset decodes with the platform default, which is UTF-8 on
        // Android.
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is));
        String str;
        // Collects the lines of the current cue joined by "@", which is later used as the split
        // character to get the lines back.
        StringBuffer sb = new StringBuffer();
        // 读取文件内容
        try {
            // The end of the file closes the last cue as a blank line would.
            while ((str = bufferedReader.readLine()) != null || sb.length() > 0) {
                // A non-null, non-empty line belongs to the current cue; an empty line or end of
                // file (str null) closes the cue.
                if (str != null && !str.equals("")) {
                    sb.append(str + "@");
                } else {
                    //将每段分割成数组形式
                    String[] strArra = sb.toString().split("@");
                    //判断body是否可以为空
                    if (strArra.length < 3) { //srt文件有问题
                        // A block with fewer than three lines (index, timing, text) is dropped.
                        // Clearing the buffer before continue also matters at end of file: with an
                        // empty buffer and a null line, the loop condition becomes false and
                        // reading stops.
                        sb.delete(0, sb.length());
                        continue;
                    }

                    //解析时间
                    String time = strArra[1];
                    //解析开始时间
                    int bt = (Integer.parseInt(time.substring(0, 2)) * 3600 + Integer.parseInt(time.substring(3, 5)) * 60 + Integer.parseInt(time.substring(6, 8))) * 1000 + Integer.parseInt(time.substring(9, 12));

                    //解析结束时间
                    int et = (Integer.parseInt(time.substring(17, 19)) * 3600 + Integer.parseInt(time.substring(20, 22)) * 60 + Integer.parseInt(time.substring(23, 25))) * 1000 + Integer.parseInt(time.substring(26, 29));

                    // The cue text is every line from index 2 on, each followed by "\n", and the
                    // last "\n" is cut off below; for text lines "Hello" and "World" the body
                    // becomes "Hello\nWorld".
                    String srtbody = "";
                    //解析正文
                    for (int i = 2; i < strArra.length; i++) {
                        srtbody += strArra[i] + "\n";
                    }
                    //去掉最后一个\n
                    srtbody = srtbody.substring(0, srtbody.length() - 1);
                    // bt and et are milliseconds read from fixed character positions of the timing
                    // line. For "00:01:02,345 --> 00:01:05,678", bt = (0*3600 + 1*60 + 2)*1000 +
                    // 345 = 62345 and et = (0*3600 + 1*60 + 5)*1000 + 678 = 65678. A timing line
                    // of another shape throws, and that exception is caught below.
                    srt.setBeginTime(bt);
                    srt.setEndTime(et);
                    // The text is encoded with the default charset and decoded again as UTF-8;
                    // with Android's UTF-8 default the round trip returns the same characters.
                    srt.setSrtBody(new String(srtbody.getBytes(), "UTF-8"));

                    // Emptying the buffer starts collecting the next cue.
                    sb.delete(0, sb.length());
                }
            }
        } catch (Exception e) {
            // Any exception, such as NumberFormatException or StringIndexOutOfBoundsException from
            // a malformed timing line, ends reading, and the SRT keeps whatever values were last
            // set on it.
            e.printStackTrace();
        }

        // The reader and asset stream are left to the caller's garbage collection; the same SRT
        // instance is returned on every path.
        return srt;
    }

    //解析xml文档
    //--------------------------------------------------------------------------------
    private NodeList parser(String pathName, String nodeName) {
        //xPath解析器
        XPath xPath = XPathFactory.newInstance().newXPath();
        // The XPath expression "//name" selects every element with that name at any depth, in
        // document order, so callers filter by parent name themselves.
        try {
            InputSource is = new InputSource(new FileInputStream(pathName));
            //解析出节点的list
            NodeList nodes = (NodeList) xPath.evaluate("//" + nodeName, is, XPathConstants.NODESET);
            return nodes;
        } catch (Exception e) {
            // A missing file or invalid XML lands here, and null is returned; each XPath caller
            // checks for null before iterating.
            e.printStackTrace();
        }
        return null;
    }

    //--------------------------------------------------------------------------------

    /**
     * @param filePathName //解析的xml路径
     * @param nodeName     //解析的xml的节点名
     * @return //节点列表
     */
    public NodeList xParser(String filePathName, String nodeName) {
        // Builds a full DOM tree of the file, which callers then walk by parent and child
        // relations.
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

        InputStream fis = null;

        try {
            // filePathName is a filesystem path, not an asset name.
            fis = new FileInputStream(filePathName);
            context.getResources().getAssets();
            DocumentBuilder builder = factory.newDocumentBuilder();
            // The whole file is parsed into memory at once; each call re-reads the file from disk.
            Document document1 = builder.parse(fis);
            Element element = document1.getDocumentElement();
            // getElementsByTagName returns all descendants of the root with that tag, in document
            // order, but never the root element itself.
            NodeList nl = element.getElementsByTagName(nodeName);
            return nl;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        // Null is returned for read, XML syntax or parser configuration failures; getManifestList
        // checks for it, and xmlHref iterates the result directly.
        return null;
    }

    //--------------------------------------------------------------------------------
    //取得manifest.xml文档信息的so对象List
    //--------------------------------------------------------------------------------
    public void getManifestList(Course course, String xmlPath, int userCourseId) {
        //所有的item节点
        NodeList items = xParser(xmlPath, "item");
        // Walks each "item" of the manifest whose parent is "organization" and builds one type-1
        // Scorm row for it, plus type-2 rows for item elements nested directly under it. It then
        // replaces all stored Scorm rows of this course with the new list.
        List<Scorm> list = new ArrayList<Scorm>();
        // Every stored id is prefixed with the course id; for course 12 and identifier "ITEM1" the
        // sco_id becomes "12_ITEM1", which keeps ids of different courses distinct in one table.
        int pId= course.getId();
        // If the manifest can't be parsed the list stays empty, yet the delete-then-save at the
        // end still runs and clears this course's stored rows.
        if (items != null) {
            //遍历节点列表
            for (int i = 0; i < items.getLength(); i++) {
                //新建bean对象
                Scorm scorm = new Scorm();
                // Both ids are set before the parent check, but only objects that pass the checks
                // below are added to the list.
                scorm.setCourse_id(pId);
                scorm.setUser_course_id(userCourseId);
                //取得列表的每一个item节点
                Element item = (Element) items.item(i);
                //取得父节点名
                Node parent = item.getParentNode();
                //判断父节点名是否为organization
                if (parent.getNodeName().equals("organization")) {
                    //取得item节点的identifier属性
                    String identifier = item.getAttribute("identifier");
                    // identifierref is read only when the item has at least two attributes; an
                    // item with just an identifier keeps the empty default.
                    String identifierref = "";

                    //如果identifierref属性存在，新建变量
                    if (item.getAttributes().getLength() >= 2) {
                        //取得item节点的identifierref属性                        
                        identifierref = item.getAttribute("identifierref");
                    }
                    //判断identifierref属性是否为空
                    if (TextUtils.isEmpty(identifierref)) {
                        // Without a resource reference, the item's own identifier is used to look
                        // up its resource and to build course_sco_id.
                        identifierref = identifier;
                    }

                    //设置so
                    scorm.setSco_id(pId + "_" + identifier);
                    //取得title节点
                    Element title = (Element) item.getElementsByTagName("title").item(0);
                    //取得item节点的文本内容
                    String title_text = title.getFirstChild().getNodeValue();
                    // The name is the value of the first child node of the first title element
                    // found anywhere under this item.
                    scorm.setSco_name(title_text);
                    // xmlHref re-parses the whole manifest on each call, so every top-level item
                    // costs another full parse of the file.
                    List<Title_Href> hrefs = xmlHref(xmlPath);
                    //设置 url
                    for (int j = 0; j < hrefs.size(); j++) {
                        // The loop does not stop at the first match, so if several resources share
                        // an identifier, the last one's href is kept.
                        if (hrefs.get(j).getIdentifier().equals(identifierref)) {
                            scorm.setSco_url(hrefs.get(j).getHref());
                        }
                    }
                    // sco_id uses the item's identifier while course_sco_id uses the resolved
                    // identifierref; the two differ whenever the item references another resource
                    // id.
                    scorm.setCourse_sco_id(pId + "_" + identifierref);
                    // Type 1 marks top-level items; nested rows below get type 2 and point back to
                    // this row through group_id.
                    scorm.setType(1);
                    //将so对象加入列表
                    list.add(scorm);
                    //取得item节点的子节点列表
                    NodeList children = item.getChildNodes();
                    //遍历item节点的子节点列表
                    for (int j = 0; j < children.getLength(); j++) {
                        //取得列表里的每一个子节点
                        Node child = children.item(j);
                        //新建so对象
                        Scorm scorm2 = new Scorm();
                        // 设置课程id
                        scorm2.setCourse_id(pId);
                        // A fresh object is made for every child node, including whitespace text
                        // nodes, and it is stored only if a sco id gets assigned to it.
                        scorm2.setUser_course_id(userCourseId);
                        //判断子节点类型是否为元素类型
                        if (child.getNodeType() == Node.ELEMENT_NODE) {
                            //子元素节点
                            Element element = (Element) child;
                            //取得元素节点的子节点列表
                            NodeList children2 = element.getChildNodes();
                            //遍历元素节点的子节点列表
                            for (int k = 0; k < children2.getLength(); k++) {
                                //取得列表里的每一个子节点
                                Node node = children2.item(k);
                                //判断节点类型是否为元素类型
                                if (node.getNodeType() == Node.ELEMENT_NODE) {
                                    //元素节点
                                    Element e = (Element) node;
                                    //取得元素节点的父节点
                                    Node parentNode = element.getParentNode();
                                    //取得子节点的父节点
                                    Node parentNode2 = e.getParentNode();
                                    //判断子节点的父节点名是否为item
                                    if (parentNode2.getNodeName().equals("item")) {
                                        //取得节点parentNode的identifier属性，判断是否等于顶层organization的identifier的值
                                        if (parentNode.getAttributes().item(0).getTextContent().equals(identifier)) {
                                            //取得属性identifierref的值
                                            String str_sco_id = element.getAttribute("identifierref");
                                            //设置so
                                            scorm2.setSco_id(pId + "_" + str_sco_id);
                                            //判断title是否存在
                                            if(e.getTagName().equals("title")){
                                                // When the grandchild element is a title, its first
                                                // child's text becomes the nested row's name; other
                                                // grandchildren leave the name unchanged.
                                                scorm2.setSco_name(node.getFirstChild().getTextContent());
                                            }
                                            // The resource list is parsed again for every matching
                                            // grandchild element.
                                            List<Title_Href> hrefs1 = xmlHref(xmlPath);
                                            //设置 url
                                            for (int m = 0; m < hrefs1.size(); m++) {
                                                if (hrefs.get(m).getIdentifier().equals(str_sco_id)) {
                                                	scorm2.setSco_url(hrefs1.get(m).getHref());
                                                }
                                            }
                                            // For nested rows, sco_id and course_sco_id are built
                                            // from the same identifierref, so they are equal.
                                            scorm2.setCourse_sco_id(pId+"_"+str_sco_id);
                                           // Fields are re-set for every element grandchild of the
                                           // same nested item, so the last grandchild's pass
                                           // leaves the final values.
                                           scorm2.setType(2);
                                            // group_id links the nested row to its top-level row's
                                            // sco_id, for example "12_ITEM1".
                                            scorm2.setGroup_id(scorm.getSco_id());
                                        }
                                    }
                                    //取得元素节点的子节点列表
                                    NodeList list2 = e.getChildNodes();
                                    //遍历子节点列表
                                    for (int m = 0; m < list2.getLength(); m++) {
                                        //取得每一个节点
                                        Node n = list2.item(m);
                                        //判断n是否为元素节点
                                        if (n.getNodeType() == Node.ELEMENT_NODE) {
                                            //元素节点
                                            Element e2 = (Element) n;
                                            //取得元素节点的文本内容
                                            String str = e2.getTextContent();
                                            // Newlines and spaces are stripped so that an element
                                            // holding only whitespace is treated as having no time
                                            // value.
                                            str = str.replaceAll("\n", "");
                                            str = str.replaceAll(" ", "");
                                            if (!str.equals("")) {
                                                //将文本理解为时：分：秒
                                                String[] timeString = str.split(":");
                                                //转换成分钟为单位
                                                int time = Integer.parseInt(timeString[0]) * 60 + Integer.parseInt(timeString[1]) + Integer.parseInt(timeString[2]) / 60;
                                                // The text is taken as hours:minutes:seconds and
                                                // turned into whole minutes, with seconds divided by
                                                // 60 and truncated: "01:30:45" gives 1*60 + 30 +
                                                // 45/60 = 90. If the element's parent is not an
                                                // item, the duration belongs to the top-level row;
                                                // otherwise it belongs to the nested row. Text with
                                                // fewer than three parts or non-digits throws
                                                // outside any try, so the exception leaves this
                                                // method before the save runs.
                                                if (!parentNode2.getNodeName().equals("item")) {
                                                   scorm.setDuration(time);
                                                } else {
                                                    scorm2.setDuration(time);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        //将so加入列表
                        if(scorm2.getSco_id()!=null){
                          // Only children that produced a sco id, that is, item elements under the
                          // matching parent, become stored rows.
                          list.add(scorm2);
                          
                        }
                    }
                }
            }
        }
        //保存或更新so
        try {
            //保存之前删除重复数据
            dbUtil.delete(Scorm.class, WhereBuilder.b("course_id", "=", pId));
            // Rows for this course_id are deleted first, so parsing the same manifest again
            // replaces its rows instead of duplicating them. Rows of other courses are untouched,
            // and any database failure, including a null dbUtil, is printed and ignored.
            dbUtil.saveAll(list);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //取得节点xml的href的信息的对象List
    //--------------------------------------------------------------------------------
    public List<Title_Href> xmlHref(String xmlPath) {
        // Collects, for each "resource" element directly inside "resources", its identifier and
        // href; getManifestList uses this list to map item references to URLs.
        List<Title_Href> title_Hrefs = new ArrayList<Title_Href>();
        //取得所有的resource节点的列表
        NodeList resources = xParser(xmlPath, "resource");
        //遍历每一个resource节点
        for (int i = 0; i < resources.getLength(); i++) {
            //取得每一个resource节点
            Node resource = resources.item(i);
            //取得父节点
            Node parent = resource.getParentNode();
            //bean
            Title_Href title_Href = new Title_Href();
            //判断父节点名是否等于resources
            if (parent.getNodeName().equals("resources")) {
                //取得identifier属性的值
                String identifier = resource.getAttributes().item(0).getTextContent();
                //取得href属性的值
                String href = resource.getAttributes().item(2).getTextContent();
                //设置bean
                title_Href.setIdentifier(identifier);
                // identifier and href are read by position in the attribute map, first and third,
                // not by name, so the element must carry at least three attributes and the
                // parser's attribute order decides which values are picked.
                title_Href.setHref(href);
                //将bean添加到列表
                title_Hrefs.add(title_Href);
            }
        }
        // The list is in document order and may be empty when no resource sits directly under a
        // resources element.
        return title_Hrefs;
    }

    //--------------------------------------------------------------------------------
    //取得目录的json.txt文档菜单级别目录信息List
    //--------------------------------------------------------------------------------
    public List<CourseMenu> parserOutline(String fislePath) {
        // Returns one CourseMenu per "section" element whose parent is "menu", each with its own
        // child entries.
        NodeList nodes = parser(fislePath, "section");
        List<CourseMenu> menus = new ArrayList<CourseMenu>();
        // A null result from parser, meaning an unreadable file or invalid XML, gives an empty
        // menu list.
        if (nodes != null) {
            //取得section节点
            for (int i = 0; i < nodes.getLength(); i++) {
                Node node = nodes.item(i);
                //判断section节点的父节点是否为menu
                if (node.getParentNode().getNodeName().equals("menu")) {
                    // Title and pos are the first and second attributes by position, so a menu
                    // section needs at least two attributes.
                    String text = node.getAttributes().item(0).getTextContent();
                    String pos = node.getAttributes().item(1).getTextContent();
                    CourseMenu menu = new CourseMenu();
                    menu.setTitle(text);
                    menu.setPos(pos);

                    // The child list stays null when the section has no child nodes at all;
                    // callers must handle null as well as an empty list.
                    List<CourseMenuChild> menuChilds = null;
                    //判断section节点是否有子节点
                    if (node.hasChildNodes()) {
                        //取得section节点的子节点列表
                        NodeList nlist = node.getChildNodes();
                        //遍历所有section节点的列表
                        if (nlist != null && nlist.getLength() > 0) {
                            // Whitespace between tags counts as child nodes, so a section holding
                            // only whitespace gets an empty list, not null.
                            menuChilds = new ArrayList<CourseMenuChild>();
                            for (int j = 0; j < nlist.getLength(); j++) {
                                //取得每一个节点
                                Node n = nlist.item(j);
                                //判断n节点的属性是否存在
                                if (n.hasAttributes()) {
                                    //获取属性
                                    String nodeText = n.getAttributes().item(0).getTextContent();
                                    // Only child nodes that have attributes, in practice elements,
                                    // become entries; text nodes are skipped. Each such element
                                    // needs at least two attributes, read by position.
                                    String nodePos = n.getAttributes().item(1).getTextContent();

                                    CourseMenuChild menuChild = new CourseMenuChild();
                                    menuChild.setTitle(nodeText);
                                    menuChild.setPos(nodePos);
                                    menuChilds.add(menuChild);
                                }
                            }
                        }
                    }
                    menu.setMenu(menuChilds);
                    // Menus keep the document order of their sections.
                    menus.add(menu);
                }
            }
        }
        return menus;
    }

    //--------------------------------------------------------------------------------
    //获取txt文档的page信息的List<String>
    //--------------------------------------------------------------------------------
    public List<String> parserTime(String fislePath) {
        // Collects "page" elements, of which only those directly under "document" are used.
        NodeList nodes = parser(fislePath, "page");
        List<String> list = new ArrayList<String>();
        if (nodes != null) {
            for (int i = 0; i < nodes.getLength(); i++) {
                Node node = nodes.item(i);
                if (node.getParentNode().getNodeName().equals("document")) {
                    // The URL is the page's first attribute by position; each qualifying page adds
                    // exactly one URL.
                    String url = node.getAttributes().item(0).getTextContent();
                    String duration = node.getAttributes().item(1).getTextContent();
                    list.add(url);
                }
            }
        }
        // An empty list results when the file is unreadable or has no pages directly under
        // document.
        return list;
    }

    //-------------------------------------------------------------------------------------------------------------------
    //获取txt文档目录信息nav的List<nav>
    //-------------------------------------------------------------------------------------------------------------------

    public List<CourseNav> parsertitle(String fislePath) {
        // Builds one CourseNav per "nav" element directly under "course", with optional src and
        // action and a list of child links.
        NodeList nodes = parser(fislePath, "nav");
        List<CourseNav> list = new ArrayList<CourseNav>();
        if (nodes != null) {
            for (int i = 0; i < nodes.getLength(); i++) {
                Node node = nodes.item(i);
                if (node.getParentNode().getNodeName().equals("course")) {
                    NamedNodeMap navAttributes = node.getAttributes();
                    // The title is always the first attribute, so every nav needs at least one
                    // attribute.
                    String title = node.getAttributes().item(0).getTextContent();
                    String src = "";
                    String action = "";

                    // src and action are read only when the nav has a second or third attribute;
                    // otherwise they stay "", never null.
                    if (navAttributes.getLength() >= 2) {
                        src = node.getAttributes().item(1).getTextContent();
                    }
                    if (navAttributes.getLength() >= 3) {
                        action = node.getAttributes().item(2).getTextContent();
                    }

                    CourseNav nav = new CourseNav();
                    nav.setName(title);
                    nav.setSrc(src);
                    nav.setAction(action);

                    // The child list is created only when the nav has child nodes, so callers can
                    // receive null; whitespace-only content gives an empty list.
                    List<CourseNavchild> nav2s = null;
                    if (node.hasChildNodes()) {
                        nav2s = new ArrayList<CourseNavchild>();
                        NodeList nlist = node.getChildNodes();
                        if (nlist != null && nlist.getLength() > 0) {
                            for (int j = 0; j < nlist.getLength(); j++) {
                                Node n = nlist.item(j);
                                // Each child with attributes becomes a link, taking title and src
                                // from its first and second attributes by position.
                                if (n.hasAttributes()) {
                                    CourseNavchild nav2 = new CourseNavchild();
                                    String title2 = n.getAttributes().item(0).getTextContent();
                                    String src2 = n.getAttributes().item(1).getTextContent();
                                    nav2.setTitle(title2);
                                    nav2.setSrc(src2);
                                    nav2s.add(nav2);
                                }
                            }
                        }
                    }
                    // Navs are returned in document order.
                    nav.setList(nav2s);
                    list.add(nav);
                }
            }
        }
        return list;
    }

    //--------------------------------------------------------------------------------
    //读取文件
    //--------------------------------------------------------------------------------
    public String ReadTxtFile(String strFilePath) {
        // Loads a whole text file into one String; all JSON parsers that take a real path get
        // their input from here.
        String path = strFilePath;
        // An empty result is returned when the path is a directory, the file is missing, or
        // reading fails, so callers can't tell these cases from an empty file.
        String content = ""; //文件内容字符串
        //打开文件
        File file = new File(path);
        //如果path是传递过来的参数，可以做一个非目录的判断
        if (file.isDirectory()) {
            // A directory path is only logged; the method still returns "".
            Log.d("TestFile", "The File doesn't not exist.");
        } else {
            try {
                InputStream inputStream = new FileInputStream(file);
                if (inputStream != null) {
                    InputStreamReader in = new InputStreamReader(inputStream);
                    BufferedReader buffreader = new BufferedReader(in);
                    String line = "";
                    // readLine drops each line terminator and "\n" is appended instead, so "\r\n"
                    // files come back with "\n" line ends and the result always ends with "\n"
                    // unless empty. Building the text with += copies it on every line, so time
                    // grows with the square of the line count.
                    while ((line = buffreader.readLine()) != null) {
                        content += line + "\n";
                    }
                    inputStream.close();
                }
            } catch (java.io.FileNotFoundException e) {
                Log.d("TestFile", "The File doesn't not exist.");
            } catch (IOException e) {
                Log.d("TestFile", e.getMessage());
            }
        }
        // Callers hand this straight to new JSONObject, which throws JSONException on "" and so
        // sends them down their error paths.
        return content;
    }

    //-------------------------------------------------------------------------------------------------------------------
    //获取用户所在的组
    //-------------------------------------------------------------------------------------------------------------------
    public ArrayList<GroupList> getGroup(String filePath) {
        // Returns the groups listed under "group"; the list is empty when the file is unreadable
        // or status is not 1.
        ArrayList<GroupList> groupList = new ArrayList<GroupList>();
        try {
            // Reading and parsing both sit inside the try, so even unexpected runtime failures end
            // in an empty or partial list, never an exception.
            String content = ReadTxtFile(filePath);
            JSONObject json = new JSONObject(content);
            // optInt yields 0 for a missing status, which counts as failure just like any value
            // other than 1.
            if (json.optInt("status") == 1) {
                JSONArray array = json.getJSONArray("group");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = (JSONObject) array.get(i);
                    GroupList g = new GroupList();
                    // getInt and getString throw on a missing or wrongly typed field; entries
                    // parsed before that one are still returned.
                    g.setId(obj.getInt("id"));
                    g.setUuid(obj.getString("uuid"));
                    g.setStatus(obj.getInt("status"));
                    g.setGroup_name(obj.getString("group_name"));
                    g.setIntroduction(obj.getString("introduction"));
                    g.setUser_count(obj.getInt("user_count"));
                    groupList.add(g);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return groupList;
    }

    //-------------------------------------------------------------------------------------------------------------------
    //获取组别所有的用户
    //-------------------------------------------------------------------------------------------------------------------
    public ArrayList<GroupUser> getGroupUser(String filePath) {
        // Returns the members under "users"; the list is empty on read failure or when status is
        // not 1.
        ArrayList<GroupUser> arrayList = new ArrayList<GroupUser>();
        String content = ReadTxtFile(filePath);
        try {
            JSONObject obj = new JSONObject(content);
            // getInt throws when status is absent, and the catch below turns that into an empty
            // list.
            if (obj.getInt("status") == 1) {
                JSONArray array = obj.getJSONArray("users");
                for (int i = 0; i < array.length(); i++) {
                    GroupUser g = new GroupUser();
                    JSONObject jsonObject = (JSONObject) array.get(i);
                    // The opt readers give 0 or "" for missing fields, so one incomplete user
                    // never stops parsing the others.
                    g.setUser_id(jsonObject.optInt("user_id"));
                    g.setRealname(jsonObject.optString("realname"));
                    g.setIntroduction(jsonObject.optString("introduction"));
                    g.setAvatar(jsonObject.optString("avatar"));
                    g.setSex(jsonObject.optString("sex"));
                    g.setFolk(jsonObject.optString("folk"));
                    g.setEmail(jsonObject.optString("email"));
                    g.setMobile(jsonObject.optString("mobile"));
                    arrayList.add(g);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return arrayList;
    }

    //-------------------------------------------------------------------------------------------------------------------
    //获取组别资料
    //-------------------------------------------------------------------------------------------------------------------
    public void getResource(String filePath, String relation_id, MyDbHelper myDbHelper) {
        // The shared dbUtil is replaced with this helper's DbUtils and stays replaced for later
        // calls on this instance.
        dbUtil = myDbHelper.getDbUtils();
        ArrayList<Resource> arrayList = new ArrayList<Resource>();
        // Parsed resources are only written to the database; nothing is returned.
        String content = ReadTxtFile(filePath);

        try {
            JSONObject obj = new JSONObject(content);
            if (obj.getInt("status") == 1) {
                JSONArray array = obj.getJSONArray("resource");
                for (int i = 0; i < array.length(); i++) {
                    Resource r = new Resource();
                    JSONObject jsonObject = (JSONObject) array.get(i);
                    // The id is kept as a string, unlike most other beans here.
                    r.setId(jsonObject.optString("id"));
                    r.setTitle(jsonObject.optString("title"));
                    r.setUrl(jsonObject.optString("url"));
                    r.setSize(jsonObject.optString("size"));
                    r.setCreate_time(jsonObject.optString("create_time"));
                    r.setBrowse_count(jsonObject.optInt("browse_count"));
                    r.setDoc_type(jsonObject.optInt("doc_type"));
                    // The file name is the third "/"-separated part of the url: "/upload/x.pdf"
                    // splits to "", "upload", "x.pdf" and gives "x.pdf". A url with fewer than
                    // three parts throws ArrayIndexOutOfBoundsException, which the catch below
                    // swallows, ending the parse.
                    r.setFile_name(jsonObject.optString("url").split("/")[2]);
                    //所属关系
                    r.setRelation_id(relation_id);
                    // Each pass deletes all rows of this relation_id and saves the list built so
                    // far, so after the last pass the table holds exactly the parsed entries. An
                    // empty array leaves existing rows untouched, and a failure midway leaves the
                    // rows saved by the previous pass.
                    arrayList.add(r);
                    dbUtil.configAllowTransaction(true);
                    dbUtil.delete(Resource.class, WhereBuilder.b("relation_id", "=", relation_id));
                    dbUtil.saveAll(arrayList);
                    dbUtil.configAllowTransaction(false);
                }
            }
        } catch (Exception e) {
            // Database and JSON errors alike are printed and ignored.
            e.printStackTrace();
        }
    }

    public List<TCourse> getMapCourse(String filePath) {
        // Parses a timetable grouped by day: each "course" entry has a date, a sort value and a
        // "detail" array of sessions.
        String content = ReadTxtFile(filePath);
        List<TCourse> arrayList = new ArrayList<TCourse>();
        try {
            JSONObject object = new JSONObject(content);
            // A status other than 1 returns null, while an unreadable file throws JSONException
            // and returns the empty list, so callers must handle both.
            if (object.optInt("status") != 1)
                return null;
            JSONArray array = object.getJSONArray("course");
            for (int i = 0; i < array.length(); i++) {
                JSONObject object2 = array.optJSONObject(i);
                // The day's date and sort are copied into every session so each Course1 is usable
                // on its own.
                String course_date = object2.optString("course_date");
                int sort = object2.optInt("sort");
                TCourse course = new TCourse();
                course.setCourse_date(course_date);
                course.setSort(sort);
                // getJSONArray throws when "detail" is missing; days added before that entry are
                // returned.
                JSONArray array2 = object2.getJSONArray("detail");
                ArrayList<Course1> mCoursesList = new ArrayList<Course1>();
                for (int j = 0; j < array2.length(); j++) {
                    JSONObject object3 = array2.optJSONObject(j);
                    Course1 course1 = new Course1();
                    course1.setCourse_date(course_date);
                    course1.setSort(sort);
                    course1.setStartTime(object3.optString("course_start"));
                    course1.setEndTime(object3.optString("course_end"));
                    course1.setCourse_name(object3.optString("course_name"));
                    course1.setLecturer(object3.optString("lecturer"));
                    course1.setIntroduction(object3.optString("introduction"));
                    course1.setLocation(object3.optString("location"));
                    mCoursesList.add(course1);
                }
                // The day keeps its sessions in input order.
                course.setmCoursesList(mCoursesList);
                arrayList.add(course);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Nothing is saved to the database here.
        return arrayList;
    }

    //-------------------------------------------------------------------------------------------------------------------
    //公告通告
    //-------------------------------------------------------------------------------------------------------------------
    public List<Notice> parseNotice(String filePath, MyDbHelper myDbHelper) {
        // Replaces the stored notices with the ones in the file while keeping each known notice's
        // read flag.
        List<Notice> noticeList = new ArrayList<Notice>();
        String content = ReadTxtFile(filePath);
        JSONObject obj;
        try {
            obj = new JSONObject(content);
            // getInt throws on a missing status; a present status other than 1 returns null.
            if (obj.getInt("status") == 1) {
                JSONArray array = obj.getJSONArray("notice");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject json = array.getJSONObject(i);
                    Notice notice = new Notice();
                    notice.setId(json.getInt("id"));
                    notice.setUuid(json.getString("uuid"));
                    notice.setContent(json.getString("content"));
                    notice.setCreate_time(json.getString("create_time"));
                    int notice_id = notice.getId();
                    // The notice table is emptied below, so an already stored notice's is_read
                    // value is copied onto the new object first; otherwise every notice would come
                    // back unread.
                    if (myDbHelper.isNoticeWith(notice_id) == true) {
                        // The lookup uses the dbUtil field, while the existence check uses the
                        // helper argument.
                        List<Notice> noticies = dbUtil.findAll(Selector.from(Notice.class).where("id", "=", notice_id));
                        notice.setIs_read(noticies.get(0).getIs_read());
                    }
                    noticeList.add(notice);
                }
                dbUtil.configAllowTransaction(true);
                // Deleting every row before saving makes the table mirror this file exactly;
                // notices absent from it are dropped.
                dbUtil.execNonQuery("DELETE FROM notice");
                dbUtil.saveOrUpdateAll(noticeList);
                dbUtil.configAllowTransaction(false);
                // On success the returned list matches what was saved.
                return noticeList;
            } else
                return null;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            // On any failure the notices parsed so far are returned, even though they may not have
            // been saved.
            e.printStackTrace();
        }
        return noticeList;
    }

    //-------------------------------------------------------------------------------------------------------------------
    //获取线下课程通告
    //-------------------------------------------------------------------------------------------------------------------
    public ArrayList<User_Class> getStudyClass(String filePath, int type) {
        // Reads classes from "user_class" when type is 1 or from "class" when type is 2; all
        // fields use opt readers, so missing values become 0 or "".
        ArrayList<User_Class> userClassList = new ArrayList<User_Class>();
        String content;
        try {
            content = ReadTxtFile(filePath);
            JSONObject object = new JSONObject(content);
            // getInt throws on a missing status, and the catch below then returns an empty list.
            if (object.getInt("status") == 1) {
                if (type == 1) {
                    jsonArray = object.getJSONArray("user_class");
                } else if (type == 2) {
                    jsonArray = object.getJSONArray("class");
                }

                // The loop reads the jsonArray field, which holds the array chosen just above.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject json = jsonArray.getJSONObject(i);
                    User_Class userClass = new User_Class();
                    userClass.setId(json.optInt("id"));
                    userClass.setUuid(json.optString("uuid"));
                    userClass.setClass_name(json.optString("class_name"));
                    userClass.setTraining_type(json.optString("training_type"));
                    userClass.setStart(json.optString("start"));
                    userClass.setEnd(json.optString("end"));
                    userClass.setIntroduction(json.optString("introduction"));
                    userClass.setClass_exam(json.optInt("class_exam"));
                    userClass.setSign_open(json.optInt("sign_open"));
                    userClass.setSign_limit(json.optInt("sign_limit"));
                    // The "sign_verify" value is stored through setSingn_verify.
                    userClass.setSingn_verify(json.optInt("sign_verify"));
                    userClass.setStatus(json.optInt("status"));
                    userClass.setMessage(json.optString("message"));
                    userClassList.add(userClass);
                }
            }
        } catch (JSONException e) {
            // Only JSONException is caught here; other runtime exceptions reach the caller.
            e.printStackTrace();
        }
        return userClassList;
    }

    //-------------------------------------------------------------------------------------------------------------------
    //获取圈子通告
    //-------------------------------------------------------------------------------------------------------------------
    public void parserPhotos(String filePath, MyDbHelper myDbHelper, String relation_id) {
        // The shared dbUtil is switched to this helper's DbUtils.
        dbUtil = myDbHelper.getDbUtils();
        JSONObject object;
        String content;
        content = ReadTxtFile(filePath);
        ArrayList<Photo> photosList = new ArrayList<Photo>();
        try {
            object = new JSONObject(content);
            // The photo batch is saved first, then the ids listed under "delete_photo" are
            // removed.
            if (object.optInt("status") == 1) {
                JSONArray array = object.getJSONArray("photo");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject json = array.getJSONObject(i);
                    Photo photo = new Photo();
                    photo.setId(json.optInt("id"));
                    photo.setTitle(json.optString("title"));
                    photo.setRealname(json.optString("realname"));
                    photo.setZan_count(json.optInt("zan_count"));
                    photo.setCreate_time(json.optString("create_time"));
                    photo.setZan(json.optInt("zan"));
                    photo.setUrl(json.optString("url"));
                    photo.setUser_id(json.optInt("user_id"));
                    photo.setRelation_id(relation_id);
                    // When the helper's getdelPhoto reports true for this id, the row with that id
                    // is deleted before the batch save, so the saved row carries the new values;
                    // SQLite treats "==" as equality.
                    if (myDbHelper.getdelPhoto(json.optInt("id")) == true) {
                        dbUtil.delete(Photo.class, WhereBuilder.b("id", "==", json.optInt("id")));
                    }
                    // relation_id set above tags every photo with the caller's owner key.
                    photosList.add(photo);
                }
                dbUtil.configAllowTransaction(true);
                // All parsed photos are inserted in one saveAll call, with transactions enabled
                // only around it.
                dbUtil.saveAll(photosList);
                dbUtil.configAllowTransaction(false);
                // 删除照片
                JSONArray delete_photo = object.getJSONArray("delete_photo");
                int whereId[] = new int[delete_photo.length()];
                for (int i = 0; i < delete_photo.length(); i++) {
                    whereId[i] = delete_photo.optInt(i);
                    // Each id is deleted one by one through the helper.
                    myDbHelper.deletePhoto(whereId[i]);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<Photo> getListPhotos(String filePath, MyDbHelper myDbHelper, String relation_id) {
        // Like parserPhotos, but without the per-id delete or the delete_photo step, and it
        // returns the parsed list.
        dbUtil = myDbHelper.getDbUtils();
        JSONObject object;
        String content;
        content = ReadTxtFile(filePath);
        ArrayList<Photo> photosList = new ArrayList<Photo>();
        try {
            object = new JSONObject(content);
            // Any status other than 1, and any parse or database failure, makes the method return
            // null.
            if (object.optInt("status") == 1) {
                JSONArray array = object.getJSONArray("photo");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject json = array.getJSONObject(i);
                    Photo photo = new Photo();
                    photo.setId(json.optInt("id"));
                    photo.setTitle(json.optString("title"));
                    photo.setRealname(json.optString("realname"));
                    photo.setZan_count(json.optInt("zan_count"));
                    photo.setCreate_time(json.optString("create_time"));
                    photo.setZan(json.optInt("zan"));
                    photo.setUrl(json.optString("url"));
                    photo.setUser_id(json.optInt("user_id"));
                    photo.setRelation_id(relation_id);
                    // Photos keep the order of the "photo" array.
                    photosList.add(photo);
                }
                dbUtil.configAllowTransaction(true);
                // Rows are inserted without deleting existing ones first, so the helper or table
                // setup decides what happens to repeated ids.
                dbUtil.saveAll(photosList);
                dbUtil.configAllowTransaction(false);
                // The same objects that were saved are returned.
                return photosList;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public int[] getDelPhotos(String filePath, MyDbHelper myDbHelper) {
        // Removes the photos listed under "delete_photo" and returns their ids.
        dbUtil = myDbHelper.getDbUtils();
        JSONObject object;
        String content;
        content = ReadTxtFile(filePath);
        try {
            object = new JSONObject(content);
            if (object.optInt("status") == 1) {
                JSONArray delete_photo = object.getJSONArray("delete_photo");
                // The array size equals the number of listed ids; an empty list gives a
                // zero-length array, not null.
                int whereId[] = new int[delete_photo.length()];
                for (int i = 0; i < delete_photo.length(); i++) {
                    whereId[i] = delete_photo.optInt(i);
                    // optInt yields 0 for an entry that is not a number, and id 0 is then passed
                    // to deletePhoto.
                    myDbHelper.deletePhoto(whereId[i]);
                }
                // Null is returned when status is not 1 or parsing fails.
                return whereId;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Updates only the like count of stored photos, matched by id; photos not in the table are
     * unaffected, and nothing new is inserted.
     */
    public void getPhotosZanCount(String filePath, MyDbHelper myDbHelper) {
        dbUtil = myDbHelper.getDbUtils();
        JSONObject object;
        String content;
        content = ReadTxtFile(filePath);
        ArrayList<PhotoZanCount> zanCount = new ArrayList<PhotoZanCount>();
        try {
            object = new JSONObject(content);
            if (object.optInt("status") == 1) {
                JSONArray array = object.getJSONArray("photo");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject json = array.getJSONObject(i);
                    PhotoZanCount photo = new PhotoZanCount();
                    // Only id and zan_count are read from each entry; other fields in the feed are
                    // ignored.
                    photo.setId(json.optInt("id"));
                    photo.setZan_count(json.optInt("zan_count"));
                    zanCount.add(photo);
                }
                dbUtil.configAllowTransaction(true);
                // All updates run in one SQLite transaction so they are committed together.
                dbUtil.getDatabase().beginTransaction();
                try {
                    for (int i = 0; i < zanCount.size(); i++) {
                        int _id = zanCount.get(i).getId();
                        // The SQL is built by string concatenation, with both numbers wrapped in
                        // quotes.
                        String sql = "update photo set zan_count = '" + zanCount.get(i).getZan_count() + "' where id = '" + _id + "'";
                        dbUtil.getDatabase().execSQL(sql);
                    }
                    // The transaction is marked successful only after every update has run.
                    dbUtil.getDatabase().setTransactionSuccessful();
                } catch (Exception e) {
                } finally {
                    // endTransaction commits if the transaction was marked successful and
                    // otherwise rolls back; any update failure lands in the empty catch, so no
                    // count changes.
                    dbUtil.getDatabase().endTransaction();
                }
                // Only JSONException is caught; database exceptions outside the inner try reach
                // the caller.
                dbUtil.configAllowTransaction(false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void ParserChats(String filePath, MyDbHelper myDbHelper, String relation_id) {
        // Saves the chat messages for relation_id, then deletes the ids listed under
        // "delete_chat".
        dbUtil = myDbHelper.getDbUtils();
        String content;
        JSONObject object;
        content = ReadTxtFile(filePath);
        ArrayList<Chat> chatList = new ArrayList<Chat>();
        try {
            object = new JSONObject(content);
            // A status other than 1 means nothing is saved or deleted.
            if (object.optInt("status") == 1) {
                JSONArray chat = object.getJSONArray("chat");
                for (int i = 0; i < chat.length(); i++) {
                    JSONObject object2 = chat.optJSONObject(i);
                    Chat chats = new Chat();
                    chats.setId(object2.optInt("id"));
                    chats.setUser_id(object2.optInt("user_id"));
                    chats.setRealname(object2.optString("realname"));
                    chats.setContent(object2.optString("content"));
                    chats.setCreate_time(object2.optString("create_time"));
                    chats.setAvatar(object2.optString("avatar"));
                    // Every message is tagged with the caller's relation_id.
                    chats.setRelation_id(relation_id);
                    chatList.add(chats);
                }
                dbUtil.configAllowTransaction(true);
                // Messages are inserted without removing earlier copies first, unlike
                // getListChats.
                dbUtil.saveAll(chatList);
                dbUtil.configAllowTransaction(false);
                // 删除留言
                JSONArray delete_chat = object.getJSONArray("delete_chat");
                int chatId[] = new int[delete_chat.length()];
                for (int i = 0; i < delete_chat.length(); i++) {
                    chatId[i] = delete_chat.optInt(i);
                    // Each listed id is removed through the helper; ids that are not numbers
                    // become 0.
                    myDbHelper.deleteChat(chatId[i]);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public List<Chat> getListChats(String filePath, MyDbHelper myDbHelper, String relation_id) {
        // Replaces each message row that matches both id and relation_id, then returns the parsed
        // list.
        dbUtil = myDbHelper.getDbUtils();
        String content;
        JSONObject object;
        content = ReadTxtFile(filePath);
        ArrayList<Chat> chatList = new ArrayList<Chat>();
        try {
            object = new JSONObject(content);
            if (object.optInt("status") == 1) {
                JSONArray chat = object.getJSONArray("chat");
                for (int i = 0; i < chat.length(); i++) {
                    // getJSONObject throws for a non-object element, which ends parsing through
                    // the JSONException catch.
                    JSONObject object2 = chat.getJSONObject(i);
                    Chat chats = new Chat();
                    chats.setId(object2.optInt("id"));
                    chats.setUser_id(object2.optInt("user_id"));
                    chats.setRealname(object2.optString("realname"));
                    chats.setContent(object2.optString("content"));
                    chats.setCreate_time(object2.optString("create_time"));
                    chats.setAvatar(object2.optString("avatar"));
                    chats.setRelation_id(relation_id);
                    chatList.add(chats);
                    // The delete runs per message before the batch save, so only the rows of
                    // messages in this feed are replaced and older messages stay.
                    dbUtil.configAllowTransaction(true);
                    dbUtil.delete(Chat.class, WhereBuilder.b("id", "=", chats.getId())
                            .and("relation_id", "=", chats.getRelation_id()));
                    dbUtil.configAllowTransaction(false);
                }
                dbUtil.configAllowTransaction(true);
                // All messages are saved together after the deletes.
                dbUtil.saveAll(chatList);
                dbUtil.configAllowTransaction(false);
                // On success the saved list is returned; a status other than 1 gives null.
                return chatList;
            } else
                return null;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (DbException e) {
            e.printStackTrace();
        }
        // A JSON or database failure returns the messages parsed so far, which may not have been
        // saved.
        return chatList;
    }

    /**
     * Parses the "channel" array into beans without touching the database.
     */
    public ArrayList<Channel1> getChannelList(String filePath) {
        String content;
        JSONObject object;
        content = ReadTxtFile(filePath);
        ArrayList<Channel1> channelList = new ArrayList<Channel1>();
        try {
            object = new JSONObject(content);
            // The list is empty when the file is unreadable or status is not 1.
            if (object.optInt("status") == 1) {
                JSONArray array = object.getJSONArray("channel");
                for (int i = 0; i < array.length(); i++) {
                    Channel1 channel = new Channel1();
                    JSONObject object2 = array.getJSONObject(i);
                    channel.setId(object2.optInt("id"));
                    channel.setChannel_name(object2.optString("channel_name"));
                    channel.setChannel_type(object2.optString("channel_type"));
                    channel.setCreate_time(object2.optString("create_time"));
                    channelList.add(channel);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return channelList;
    }

    /**
     * Parses the "course" array into Course beans without saving them; each field uses opt
     * readers, so a missing value becomes 0, "" or NaN.
     */
    public List<Course> getCourseList(String filePath) {
        String content;
        JSONObject object;
        content = ReadTxtFile(filePath);
        ArrayList<Course> courseList = new ArrayList<Course>();
        ArrayList<Assign> assignsList = new ArrayList<Assign>();
        try {
            object = new JSONObject(content);
            if (object.optInt("status") == 1) {
                JSONArray array = object.getJSONArray("course");
                for (int i = 0; i < array.length(); i++) {
                    Course course = new Course();
                    JSONObject c = array.getJSONObject(i);
                    course.setId(c.optInt("id"));
                    course.setCourse_no(c.optString("course_no"));
                    course.setCategory(c.optString("category"));
                    course.setCourse_name(c.optString("course_name"));
                    course.setCourse_introduction(c.optString("course_introduction"));
                    course.setLogo1(c.optString("logo1"));
                    course.setLogo2(c.optString("logo2"));
                    course.setCourse_type(c.optInt("course_type"));
                    // A courseware_type of 6 is stored as 1; every other value is kept as given.
                    int ctype = c.optInt("courseware_type");
                    if (ctype == 6) {
                        ctype = 1;
                    }
                    course.setCourseware_type(ctype);
                    course.setLecturer(c.optString("lecturer"));
                    course.setLecturer_avatar(c.optString("lecturer_avatar"));
                    course.setLecturer_introduction(c.optString("lecturer_introduction"));
                    course.setElective_count(c.optInt("elective_count"));
                    // optDouble returns NaN for a missing or non-numeric value, so score and
                    // credit can be NaN.
                    course.setComment_score(c.optDouble("comment_score"));
                    course.setComment_count(c.optInt("comment_count"));
                    course.setPeriod(c.optInt("period"));
                    course.setCredit(c.optDouble("credit"));
                    course.setIs_test(c.optInt("is_test"));
                    course.setCreate_time(c.optString("create_time"));
                    course.setDeleted(c.optInt("deleted"));
                    course.setSn(c.optInt("sn"));
                    course.setDefinition(c.optInt("definition"));
                    // Courses keep the order of the input array.
                    courseList.add(course);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // An unreadable file or a status other than 1 gives an empty list.
        return courseList;
    }

    /**
     * Reads the assignment of each course in the "course" array and saves one Assign row per
     * entry.
     */
    public List<Assign> getAssignList(String filePath) {
        String content;
        JSONObject object;
        content = ReadTxtFile(filePath);
        ArrayList<Assign> assignsList = new ArrayList<Assign>();
        // Transactions are enabled and all stored assigns are deleted before the file is parsed,
        // so an unreadable or failed file still leaves the assign table empty.
        dbUtil.configAllowTransaction(true);
        dbHelper.deleteAssign();
        try {
            object = new JSONObject(content);
            if (object.optInt("status") == 1) {
                JSONArray array = object.getJSONArray("course");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject c = array.getJSONObject(i);
                    Assign assign = new Assign();
                    assign.setAssign_id(c.optInt("assign_id"));
                    assign.setAssign_name(c.optString("assign_name"));
                    // course_id comes from the entry's "id" field.
                    assign.setCourse_id(c.optInt("id"));
                    try {
                        // Each row is saved separately; a failed save is printed and the loop goes
                        // on with the next entry.
                        dbUtil.save(assign);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return assignsList;
    }

    /**
     * Same mapping as getCourseList, but it builds DownCourse objects and sets each one's flag to
     * false.
     */
    public List<DownCourse> getCourseList1(String filePath) {
        String content;
        JSONObject object;
        content = ReadTxtFile(filePath);
        ArrayList<DownCourse> courseList = new ArrayList<DownCourse>();
        try {
            object = new JSONObject(content);
            if (object.optInt("status") == 1) {
                JSONArray array = object.getJSONArray("course");
                for (int i = 0; i < array.length(); i++) {
                    DownCourse course = new DownCourse();
                    JSONObject c = array.getJSONObject(i);
                    course.setId(c.optInt("id"));
                    course.setCourse_no(c.optString("course_no"));
                    course.setCategory(c.optString("category"));
                    course.setCourse_name(c.optString("course_name"));
                    course.setCourse_introduction(c.optString("course_introduction"));
                    course.setLogo1(c.optString("logo1"));
                    course.setLogo2(c.optString("logo2"));
                    course.setCourse_type(c.optInt("course_type"));
                    int ctype = c.optInt("courseware_type");
                    // As in getCourseList, courseware_type 6 becomes 1.
                    if (ctype == 6) {
                        ctype = 1;
                    }
                    course.setCourseware_type(ctype);
                    course.setLecturer(c.optString("lecturer"));
                    course.setLecturer_avatar(c.optString("lecturer_avatar"));
                    course.setLecturer_introduction(c.optString("lecturer_introduction"));
                    course.setElective_count(c.optInt("elective_count"));
                    course.setComment_score(c.optDouble("comment_score"));
                    course.setComment_count(c.optInt("comment_count"));
                    course.setPeriod(c.optInt("period"));
                    course.setCredit(c.optDouble("credit"));
                    course.setIs_test(c.optInt("is_test"));
                    course.setCreate_time(c.optString("create_time"));
                    course.setDeleted(c.optInt("deleted"));
                    course.setSn(c.optInt("sn"));
                    course.setDefinition(c.optInt("definition"));
                    // Every parsed course starts with the flag false.
                    course.setFlag(false);
                    courseList.add(course);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return courseList;
    }

    /**
     * 删除回复
     *
     * @param filePath
     * @param myDbHelper
     * @return
     */
    public int[] getdelChats(String filePath, MyDbHelper myDbHelper) {
        // Deletes the chat ids listed under "delete_chat" and returns them; the shared dbUtil is
        // switched to this helper's DbUtils.
        dbUtil = myDbHelper.getDbUtils();
        String content = ReadTxtFile(filePath);
        try {
            JSONObject object = new JSONObject(content);
            if (object.optInt("status") == 1) {
                JSONArray delete_chat = object.getJSONArray("delete_chat");
                // An empty list gives a zero-length array; a missing status of 1 or a parse error
                // gives null.
                int chatId[] = new int[delete_chat.length()];
                for (int i = 0; i < delete_chat.length(); i++) {
                    chatId[i] = delete_chat.optInt(i);
                    // Entries that are not numbers are read as 0 and passed on as id 0.
                    myDbHelper.deleteChat(chatId[i]);
                }
                return chatId;
            } else
                return null;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 解析uuid
     *
     * @param filePath
     * @return
     */
    public List<String> getNoticeRegister(String filePath) {
        // dbUtil is refreshed from the helper field although this method only parses.
        dbUtil = dbHelper.getDbUtils();
        String content = ReadTxtFile(filePath);
        List<String> uuids = new ArrayList<String>();
        JSONObject object = null;
        try {
            object = new JSONObject(content);
            if (object.optInt("status") == 1) {
                // optString turns any array element into its string form, so numbers in the array
                // become digit strings.
                JSONArray array = object.getJSONArray("uuid");
                for (int i = 0; i < array.length(); i++) {
                    String uuid = array.optString(i);
                    uuids.add(uuid);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The list is empty when the file is unreadable or status is not 1.
        return uuids;

    }

    /**
     * 获取课程数据
     *
     * @param filePath
     * @param dbHelper
     * @param class_name
     * @return
     */
    public List<DownCourse> getClassCourseList(String filePath, MyDbHelper dbHelper, String class_name) {
        // Each entry of "user_course" fills four parallel objects: a Course and a Class_Course,
        // User_Course row for the database, and a DownCourse that is returned to the caller. All
        // entries are tagged with the given class_name.
        String content = ReadTxtFile(filePath);

        List<Course> courseList = new ArrayList<>();
        List<DownCourse> downCourseList = new ArrayList<>();
        List<User_Course> mUserCourses = new ArrayList<>();
        List<Class_Course> classcoursesList = new ArrayList<>();

        try {
            JSONObject object = new JSONObject(content);
            if (object.optInt("status") == 1) {
                JSONArray user_course = object.getJSONArray("user_course");
                for (int i = 0; i < user_course.length(); i++) {
                    Course course = new Course();
                    DownCourse downCourse = new DownCourse();

                    User_Course userCourse = new User_Course();
                    Class_Course class_course = new Class_Course();
                    JSONObject object2 = user_course.getJSONObject(i);

                    // The course's id comes from "course_id", while the entry's own "id" is the
                    // user-course id set further down.
                    course.setId(object2.optInt("course_id"));
                    downCourse.setId(object2.optInt("course_id"));

                    course.setCourse_no(object2.optString("course_no"));
                    downCourse.setCourse_no(object2.optString("course_no"));

                    course.setCategory(object2.optString("category"));
                    downCourse.setCategory(object2.optString("category"));

                    course.setCourse_name(object2.optString("course_name"));
                    downCourse.setCourse_name(object2.optString("course_name"));

                    course.setCourse_introduction(object2.optString("course_introduction"));
                    downCourse.setCourse_introduction(object2.optString("course_introduction"));

                    course.setLogo1(object2.optString("logo1"));
                    downCourse.setLogo1(object2.optString("logo1"));

                    course.setLogo2(object2.optString("logo2"));
                    downCourse.setLogo2(object2.optString("logo2"));

                    course.setCourse_type(object2.optInt("course_type"));
                    downCourse.setCourse_type(object2.optInt("course_type"));

                    // courseware_type 6 is stored as 1 in both the Course and the DownCourse.
                    int ctype = object2.optInt("courseware_type");
                    if (ctype == 6) {
                        ctype = 1;
                    }
                    course.setCourseware_type(ctype);
                    downCourse.setCourseware_type(ctype);

                    course.setLecturer(object2.optString("lecturer"));
                    downCourse.setLecturer(object2.optString("lecturer"));

                    course.setLecturer_avatar(object2.optString("lecturer_avatar"));
                    downCourse.setLecturer_avatar(object2.optString("lecturer_avatar"));

                    course.setLecturer_introduction(object2.optString("lecturer_introduction"));
                    downCourse.setLecturer_introduction(object2.optString("lecturer_introduction"));

                    course.setElective_count(object2.optInt("elective_count"));
                    downCourse.setElective_count(object2.optInt("elective_count"));

                    course.setComment_score(object2.optDouble("comment_score"));
                    downCourse.setComment_score(object2.optDouble("comment_score"));

                    course.setComment_count(object2.optInt("comment_count"));
                    downCourse.setComment_count(object2.optInt("comment_count"));

                    course.setPeriod(object2.optInt("period"));
                    downCourse.setPeriod(object2.optInt("period"));

                    course.setCredit(object2.optDouble("credit"));
                    downCourse.setCredit(object2.optDouble("credit"));

                    course.setIs_test(object2.optInt("is_test"));
                    downCourse.setIs_test(object2.optInt("is_test"));

                    course.setCreate_time(object2.optString("create_time"));
                    downCourse.setCreate_time(object2.optString("create_time"));

                    course.setDeleted(object2.optInt("deleted"));
                    downCourse.setDeleted(object2.optInt("deleted"));

                    course.setSn(object2.optInt("sn"));
                    downCourse.setSn(object2.optInt("sn"));

                    course.setDefinition(object2.optInt("definition"));
                    downCourse.setDefinition(object2.optInt("definition"));

                    // The DownCourse also carries the user-course id, so the caller can match it
                    // to its User_Course row.
                    downCourse.setUser_course_id(object2.optInt("id"));

                    downCourse.setFlag(false);
                    // 解析课程相关的班级id和name;
                    downCourse.setAssign_id(0);
                    downCourse.setAssign_name("");
                    downCourse.setClass_id(object2.optInt("class_id"));

                    courseList.add(course);
                    downCourseList.add(downCourse);

                    class_course.setClass_id(object2.optInt("class_id"));
                    class_course.setCourse_id(object2.optInt("course_id"));
                    // The caller's class_name is written into every Class_Course and User_Course
                    // row of this call.
                    class_course.setClass_name(class_name);
                    classcoursesList.add(class_course);

                    userCourse.setCourse_id(object2.optInt("course_id"));
                    userCourse.setStatus(object2.optInt("status"));
                    userCourse.setComplete_year(object2.optString("complete_year"));
                    userCourse.setElective_time(object2.optString("elective_time"));
                    // The user-course type copies the course_type read above.
                    userCourse.setType(course.getCourse_type());
                    userCourse.setAssign_id(0);
                    userCourse.setUser_course_id(object2.optInt("id"));
                    userCourse.setClass_id(object2.optInt("class_id"));
                    userCourse.setClass_name(class_name);
                    // An empty or missing progress becomes 0. Non-numeric text makes parseFloat
                    // throw NumberFormatException, which the JSONException catch does not handle,
                    // so it reaches the caller.
                    if (TextUtils.isEmpty(object2.optString("progress"))) {
                        userCourse.setProgress(0.0F);
                    } else {
                        userCourse.setProgress(Float.parseFloat(object2.optString("progress")));
                    }
                    mUserCourses.add(userCourse);
                    try {
                        // Old rows are cleared per entry: the course, every Class_Course row of
                        // this class and the User_Course row with this user-course id. Saving
                        // happens only after the loop, so these deletes never remove a row parsed
                        // in this call.
                        dbHelper.deleteCourseById(course.getId());
                        dbHelper.getDbUtils().delete(Class_Course.class, WhereBuilder.b("class_id", "=", class_course.getClass_id()));
                        dbHelper.getDbUtils().delete(User_Course.class, WhereBuilder.b("user_course_id", "=", userCourse.getUser_course_id()));
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }

                try {
                    // The three lists are saved in order through the dbUtil field; a failure in
                    // one stops the later saves and is only printed.
                    dbUtil.configAllowTransaction(true);
                    dbUtil.saveAll(courseList);
                    dbUtil.saveAll(classcoursesList);
                    dbUtil.saveAll(mUserCourses);
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The DownCourse list is returned whether or not saving succeeded; it is empty when status
        // is not 1 or parsing failed early.
        return downCourseList;
    }

    /**
     * The first parameter is JSON text, not a path; notice infos are stored fresh each time, and
     * each known info keeps its read flag.
     */
    public List<NoticeInfo> parseNoticeinfo(String filePath, MyDbHelper myDbHelper) {
        List<NoticeInfo> NoticeInfoList = new ArrayList<NoticeInfo>();
        String content = filePath;
        JSONObject obj;
        try {
            obj = new JSONObject(content);
            // getInt throws on a missing status; a status other than 1 returns an empty list, not
            // null.
            if (obj.getInt("status") == 1) {
                JSONArray array = obj.getJSONArray("info");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject json = array.getJSONObject(i);
                    NoticeInfo noticeInfo = new NoticeInfo();
                    noticeInfo.setId(json.getInt("id"));
                    noticeInfo.setTitle(json.getString("title"));
                    noticeInfo.setPub_date(json.getString("pub_date"));
                    int id = noticeInfo.getId();
                    // The notice_info table is emptied below, so a known info's is_read is copied
                    // over first to keep it from coming back unread.
                    if (myDbHelper.isNoticeInfoWith(id) == true) {
                        List<NoticeInfo> noticiesInfo = dbUtil.findAll(Selector.from(NoticeInfo.class).where("id", "=", id));
                        noticeInfo.setIs_read(noticiesInfo.get(0).getIs_read());
                    }
                    NoticeInfoList.add(noticeInfo);
                }
                dbUtil.configAllowTransaction(true);
                // Deleting every row before saving makes the table match this response exactly.
                dbUtil.execNonQuery("DELETE FROM notice_info");
                dbUtil.saveOrUpdateAll(NoticeInfoList);
                dbUtil.configAllowTransaction(false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On failure the infos parsed so far are returned, whether or not they were saved.
        return NoticeInfoList;
    }

    /**
     * The first parameter is JSON text, not a path; the method replaces stored courses and every
     * user-course row with the contents of this response.
     */
    public void saveAllUserCourse(String filePath, MyDbHelper dbHelper) {
        List<Course> courseList = new ArrayList<>();
        List<User_Course> mUserCourses = new ArrayList<>();
        JSONObject object;
        try {
            // The text is parsed directly, without ReadTxtFile.
            object = new JSONObject(filePath);
            if (object.optInt("status") == 1) {
                JSONArray user_course = object.getJSONArray("user_course");
                for (int i = 0; i < user_course.length(); i++) {
                    Course course = new Course();
                    User_Course userCourse = new User_Course();
                    JSONObject object2 = user_course.getJSONObject(i);

                    // As in getClassCourseList, the course id comes from "course_id" and the
                    // entry's "id" is the user-course id.
                    course.setId(object2.optInt("course_id"));
                    course.setCourse_no(object2.optString("course_no"));
                    course.setCategory(object2.optString("category"));
                    course.setCourse_name(object2.optString("course_name"));
                    course.setCourse_introduction(object2.optString("course_introduction"));
                    course.setLogo1(object2.optString("logo1"));
                    course.setLogo2(object2.optString("logo2"));
                    course.setCourse_type(object2.optInt("course_type"));
                    // courseware_type 6 becomes 1 here as well.
                    int ctype = object2.optInt("courseware_type");
                    if (ctype == 6) {
                        ctype = 1;
                    }
                    course.setCourseware_type(ctype);
                    course.setLecturer(object2.optString("lecturer"));
                    course.setLecturer_avatar(object2.optString("lecturer_avatar"));
                    course.setLecturer_introduction(object2.optString("lecturer_introduction"));
                    course.setElective_count(object2.optInt("elective_count"));
                    course.setComment_score(object2.optDouble("comment_score"));
                    course.setComment_count(object2.optInt("comment_count"));
                    course.setPeriod(object2.optInt("period"));
                    course.setCredit(object2.optDouble("credit"));
                    course.setIs_test(object2.optInt("is_test"));
                    course.setCreate_time(object2.optString("create_time"));
                    course.setDeleted(object2.optInt("deleted"));
                    course.setSn(object2.optInt("sn"));
                    course.setDefinition(object2.optInt("definition"));
                    courseList.add(course);

                    userCourse.setCourse_id(object2.optInt("course_id"));
                    userCourse.setStatus(object2.optInt("status"));
                    userCourse.setComplete_year(object2.optString("complete_year"));
                    userCourse.setElective_time(object2.optString("elective_time"));
                    // 获取班级信息
                    userCourse.setAssign_id(object2.optInt("assign_id"));
                    userCourse.setUser_course_id(object2.optInt("id"));
                    userCourse.setClass_id(object2.optInt("class_id"));
                    userCourse.setAssign_name(object2.optString("assign_name"));
                    userCourse.setClass_name(object2.optString("class_name"));
                    // An empty or missing progress is 0; non-numeric text throws
                    // NumberFormatException, which reaches the caller.
                    if (TextUtils.isEmpty(object2.optString("progress"))) {
                        userCourse.setProgress(0.0F);
                    } else {
                        userCourse.setProgress(Float.parseFloat(object2.optString("progress")));
                    }
                    int classId = object2.optInt("class_id");
                    int assignId = object2.optInt("assign_id");
                    // The type is taken from the course_type parsed for the same entry.
                    userCourse.setType(course.getCourse_type());
                    mUserCourses.add(userCourse);
                }
                try {
                    for (int i = 0; i < courseList.size(); i++) {
                        // Each course is deleted by id and saved again one at a time, so a course
                        // present in the table is replaced, not duplicated.
                        dbHelper.deleteCourseById(courseList.get(i).getId());
                        dbUtil.save(courseList.get(i));
                    }
                    dbUtil.configAllowTransaction(true);
                    // All user-course rows are removed, not only those for these courses, so the
                    // table ends up holding just this response's entries; if a course save above
                    // throws, this step and the save below are skipped.
                    dbHelper.deleteAllUserCourse();
                    dbUtil.saveAll(mUserCourses);
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            // Malformed JSON is printed and leaves the database unchanged.
            e.printStackTrace();
        }
    }
}
