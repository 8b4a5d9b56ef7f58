/*
 * Opens an image tour and lists the available tours. The constructor downloads the tour XML for an
 * item and collects its /items/item nodes. It then builds a dialog at the top-left corner, sized
 * by Layouts, holding a tour view panel whose navigator starts at the first ImagePage. A network
 * or parse error is thrown before any dialog exists. The panel gets a FrameCloser so it can hide
 * and dispose that dialog. fetchTours separately reads the tour list and returns one attribute map
 * per item.
 */
package com.torlevel.eldanex.ui.widgets.launcher;

import com.torlevel.eldanex.core.PairHandler;
import com.torlevel.eldanex.core.XmlDocument;
import com.torlevel.eldanex.data.MainView;
import com.torlevel.eldanex.model.Layouts;
import com.torlevel.eldanex.tour.TourNavigator;
import com.torlevel.eldanex.tour.TourViewPanel;
import com.torlevel.eldanex.ui.widgets.ConfirmDialog;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public final class TourLauncher {

  private XmlDocument xml;

  private List items;

  public TourLauncher(MainView client,String item,String name,PairHandler listener)throws IOException,ParserConfigurationException,SAXException{
    // The item string becomes a path segment, so its tour.xml sits in a folder named after it.
    URL url = new URL("https://www.vendor.example/tours/"+item+"/tour.xml");
    InputStream is = url.openStream();
    this.xml = new XmlDocument(is);
    // Every item node becomes one page; ImagePage walks this list by index.
    this.items = xml.selectElements("/items/item");
    ConfirmDialog tourFrame = new ConfirmDialog(null, name, false);
    tourFrame.removeButtonBar();
    tourFrame.setListener(listener);
    tourFrame.setLocation(0, 0);
    tourFrame.setSize(Layouts.getLargeFrameSize());
      // FrameCloser wraps the dialog so the panel can close the window it is shown in.
      TourViewPanel panel = new TourViewPanel(client,new FrameCloser(this,tourFrame));
      panel.hideLogScroll();
      tourFrame.setContent(panel);
      TourNavigator navigator = new TourNavigator(panel);
      // The base URL is the folder holding tour.xml, so each item's url attribute resolves next to
      // it.
      navigator.reset(new ImagePage(client,"https://www.vendor.example/tours/"+item,xml,items,0));
      tourFrame.setVisible(true); 
  }/*end TourLauncher()*/
  
  /**
   * Download the list of tours available
   * @return LinkedList containing one entry per tour item.
   * Will be empty if there were no tours or  
   * they could not be obtained
   */
  public static List<Map> fetchTours(){
    // Any exception is swallowed, so the list may be empty, or partly filled if parsing of items
    // stopped midway.
    List result = new LinkedList();
    String url = "https://www.vendor.example/tours/android/tours.xml";
    try {
      URL u = new URL(url);
      InputStream is = u.openStream();
      XmlDocument xdoc = new XmlDocument(is);
      // Selects item elements at the document root; each one's attributes become one map.
      List items = xdoc.selectElements("/item");
      Iterator i = items.iterator();
      while(i.hasNext()){
        Node item = (Node)i.next();
        result.add(XmlDocument.getAttributes(item));
      }
      is.close();
    }catch(Exception _e){}
    return result;
  }

}
