/*
 * Parses a firmware update XML stream into a list of headset entries, then decides whether a
 * connected headset's reported versions are older than the entry for its type. parse must run
 * first; it stores the list that isFirmwareUpdateRequired reads through getHeadsetNode, and before
 * that call every check returns false. Parsing is recursive descent: readFeed, readNode,
 * readHeadsetNode, parseHeadsetNode and readVersion each loop over child elements until their own
 * end tag. Any unknown child subtree is consumed whole by ignore, so each loop resumes on the next
 * sibling.
 */
package com.dallevio.looxcieapp.android;

import android.util.Log;
import android.util.Xml;

import com.dallevio.looxcieapp.android.channel.ChannelAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parses a firmware update XML document into headset entries and decides whether a connected
 * headset needs newer firmware. The expected layout is dallevio > updates > headset(hw_min, hw_max)
 * > corelogic/bluecore > version.
 */
public class YugiXmlParser {
    private static final String TAG = "Dallevio::FirmWareVersionCheck";

    /**
     * The letters form two hw_min/hw_max pairs: D..G selects the entry for non-HD headsets and
     * I..K the entry for DALLEVIO_HD. They are compared case-insensitively.
     */
    private static final String HW_MIN_D = "D";
    private static final String HW_MIN_I = "I";
    private static final String HW_MAX_G = "G";
    private static final String HW_MAX_K = "K";
    private static final String ATTRIBUTE_HW_MIN = "hw_min";
    private static final String ATTRIBUTE_HW_MAX = "hw_max";
    private static final String NODE_DALLEVIO = "dallevio";
    private static final String NODE_UPDATES = "updates";
    private static final String TAG_CORELOGIC = "corelogic";
    private static final String TAG_BLUECORE = "bluecore";
    private static final String TAG_VERSION = "version";
    private static final String NODE_HEADSET = "headset";

    /**
     * Stays null until parse completes, and getHeadsetNode treats null as "no entries".
     */
    private ArrayList<HeadsetNode> headsetList;

    public void parse(InputStream in) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();

        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(in, null);
        // Skips the prolog and whitespace to the root element, which readFeed then requires to be
        // named dallevio.
        parser.nextTag();
        headsetList = readFeed(parser);
        Log.d(TAG, " Yugi update xml Parsing complete");

    }

    /**
     * Requires the current element to be dallevio, or require throws. If the document has several
     * updates elements, each replaces the list, so only the last one counts. An empty root yields
     * an empty list.
     */
    private ArrayList<HeadsetNode> readFeed(XmlPullParser parser) throws XmlPullParserException, IOException {
        ArrayList<HeadsetNode> entries = new ArrayList<HeadsetNode>();
        String name;

        parser.require(XmlPullParser.START_TAG, null, NODE_DALLEVIO);
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            name = parser.getName();
            if (NODE_UPDATES.equals(name)) {
                entries = readNode(parser);
            }
            else {
                ignore(parser);
            }
        }
        return entries;
    }

    /**
     * Collects one HeadsetNode per headset child of updates and skips other children.
     */
    private ArrayList<HeadsetNode> readNode(XmlPullParser parser) throws XmlPullParserException, IOException {
        String name;
        ArrayList<HeadsetNode> entries = new ArrayList<HeadsetNode>();

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            name = parser.getName();
            if (NODE_HEADSET.equals(name)) {
                // The attributes must be read here, while the parser is on the headset start tag,
                // because readHeadsetNode returns with the parser on the matching end tag. A
                // missing attribute gives null.
                String attributeHwMin = parser.getAttributeValue(null, ATTRIBUTE_HW_MIN);
                String attributeHwMax = parser.getAttributeValue(null, ATTRIBUTE_HW_MAX);
                HeadsetNode headsetNode = readHeadsetNode(parser);
                headsetNode.attributeHwMax = attributeHwMax;
                headsetNode.attributeHwMin = attributeHwMin;
                entries.add(headsetNode);
            }
            else {
                ignore(parser);
            }
        }
        return entries;
    }

    /**
     * A version stays null when its corelogic or bluecore child is absent. When a child appears
     * twice, the later value wins.
     */
    private HeadsetNode readHeadsetNode(XmlPullParser parser) throws XmlPullParserException, IOException {
        String name;
        String coreLogicVersion = null;
        String bluecoreVersion = null;

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            name = parser.getName();
            if (TAG_CORELOGIC.equals(name)) {
                coreLogicVersion = parseHeadsetNode(parser, TAG_CORELOGIC);
            }
            else if (TAG_BLUECORE.equals(name)) {
                bluecoreVersion = parseHeadsetNode(parser, TAG_BLUECORE);
            }
            else {
                ignore(parser);
            }
        }
        return new HeadsetNode(coreLogicVersion, bluecoreVersion);
    }

    /**
     * Plain holder that readNode fills; any field may be null. Being an inner class, each instance
     * is tied to its parser object.
     */
    class HeadsetNode {
        public String coreLogicVersion;
        public String bluecoreVersion;
        public String attributeHwMin;
        public String attributeHwMax;

        public HeadsetNode(String coreLogicVersion, String bluecoreVersion) {
            super();
            this.coreLogicVersion = coreLogicVersion;
            this.bluecoreVersion = bluecoreVersion;
        }
    }

    /**
     * Shared by corelogic and bluecore, with type telling require which start tag to expect.
     * Returns null when there is no version child.
     */
    private String parseHeadsetNode(XmlPullParser parser, String type) throws XmlPullParserException, IOException {
        String version = null;
        String name;

        parser.require(XmlPullParser.START_TAG, null, type);
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            name = parser.getName();
            if (TAG_VERSION.equals(name)) {
                version = readVersion(parser);
            }
            else {
                ignore(parser);
            }
        }
        return version;
    }

    // Processes version tags in the feed.
    private String readVersion(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, TAG_VERSION);
        // Leaves the parser on the version end tag, which the next require checks.
        String title = readText(parser);
        parser.require(XmlPullParser.END_TAG, null, TAG_VERSION);
        return title;
    }

    // Extracts the text value of the current tag.
    private String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        // For an empty element such as <version/>, next() returns END_TAG directly, so the result
        // stays "" and the parser is already on the end tag. Otherwise nextTag steps past the text
        // to that end tag.
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        return result;
    }

    /**
     * Skips the current element and all its descendants by counting depth. For <a><b/></a>: <a>
     * gives 1, <b> gives 2, </b> gives 1, </a> gives 0. It stops on the matching end tag, so the
     * caller's next() reaches the sibling.
     */
    private void ignore(XmlPullParser parser) throws XmlPullParserException, IOException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
            case XmlPullParser.END_TAG:
                depth--;
                break;
            case XmlPullParser.START_TAG:
                depth++;
                break;
            }
        }
    }

    /**
     * Returns false when no entry matches headsetType or parse has not run.
     */
    public boolean isFirmwareUpdateRequired(int headsetType, String coreLogicVer, String blueCoreVer) {
        boolean result = false;
        HeadsetNode headsetNode = null;
        int blueCoreVerFromXml = 0;
        int coreLogicVerFromXml = 0;

        headsetNode = getHeadsetNode(headsetType);
        if (headsetNode != null) {

            Log.d(TAG, "From HS before corelogic ver " + coreLogicVer + " blueCore " + blueCoreVer);

            // XML versions keep all of their digits, so "v2.10" becomes 210. A null or digit-free
            // value stays 0.
            String bluecoreVersionFromXMLTemp = (headsetNode.bluecoreVersion == null) ? "" : headsetNode.bluecoreVersion.replaceAll("[^0-9]", "");
            if (bluecoreVersionFromXMLTemp.length() > 0) {
                blueCoreVerFromXml = Integer.parseInt(bluecoreVersionFromXMLTemp);
            }

            String corelogicVersionFromXMLTemp = (headsetNode.coreLogicVersion == null) ? "" : headsetNode.coreLogicVersion.replaceAll("[^0-9]", "");
            if (corelogicVersionFromXMLTemp.length() > 0) {
                coreLogicVerFromXml = Integer.parseInt(corelogicVersionFromXMLTemp);
            }
            /*
             * Set version for the headset in device. Non-digit characters are
             * dropped and at most the first 3 digits are used.
             */
            int blueCoreVersionFromDevice = blueCoreVerFromXml;

            int coreLogicVersionFromDevice = coreLogicVerFromXml;

            if (blueCoreVer != null) {
                String bluecoreStr = blueCoreVer.replaceAll("[^0-9]", "");
                int length = (bluecoreStr.length() > 3) ? 3 : bluecoreStr.length();
                if (length > 0) {
                    blueCoreVersionFromDevice = Integer.parseInt(bluecoreStr.substring(0, length));
                }
            }

            if (coreLogicVer != null) {
                String corelogicStr = coreLogicVer.replaceAll("[^0-9]", "");
                int length = (corelogicStr.length() > 3) ? 3 : corelogicStr.length();
                if (length > 0) {
                    coreLogicVersionFromDevice = Integer.parseInt(corelogicStr.substring(0, length));
                }
            }

            Log.d(TAG, "From Xml coreloginc ver " + coreLogicVerFromXml + " blueCore " + blueCoreVerFromXml);
            Log.d(TAG, "From HS coreloginc ver " + coreLogicVersionFromDevice + " blueCore " + blueCoreVersionFromDevice);

            // For DALLEVIO_HD only the corelogic version is compared. Every other type needs an
            // update when either version in the XML is higher.
            if (headsetType == ChannelAdapter.DALLEVIO_HD) {
                if (coreLogicVerFromXml > coreLogicVersionFromDevice) {
                    result = true;
                }
                else {
                    result = false;
                }
            }
            else {
                if ((blueCoreVerFromXml > blueCoreVersionFromDevice) || (coreLogicVerFromXml > coreLogicVersionFromDevice)) {
                    result = true;
                }
                else {
                    result = false;
                }
            }

        }
        Log.d(TAG, "Firmware upgrade needed ? :  " + result);
        return result;
    }

    /**
     * Returns the first entry whose hw range fits the type, or null. An entry with a missing
     * attribute never matches, since equalsIgnoreCase(null) is false.
     */
    private HeadsetNode getHeadsetNode(int headsetType) {

        if (headsetList != null) {
            for (HeadsetNode headsetNode : headsetList) {
                if (headsetType == ChannelAdapter.DALLEVIO_HD) {
                    if (HW_MIN_I.equalsIgnoreCase(headsetNode.attributeHwMin) && HW_MAX_K.equalsIgnoreCase(headsetNode.attributeHwMax)) {
                        return headsetNode;
                    }
                }
                else {
                    if (HW_MIN_D.equalsIgnoreCase(headsetNode.attributeHwMin) && HW_MAX_G.equalsIgnoreCase(headsetNode.attributeHwMax)) {
                        return headsetNode;
                    }
                }

            }
        }
        return null;
    }
}
