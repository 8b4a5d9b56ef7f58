/*
 * A single tour page that shows one image, read over the network from a base URL joined with the
 * "url" attribute of the XML node at its index in a shared item list. Each following page is a new
 * instance with the index raised by one. That instance shares the same list, so the index alone
 * picks the image, the title and whether back and next are allowed. The node's "title" attribute
 * supplies the page title.
 */
package com.torlevel.eldanex.ui.widgets.launcher;

import com.torlevel.eldanex.core.XmlDocument;
import com.torlevel.eldanex.data.MainView;
import com.torlevel.eldanex.tour.TourPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

import org.w3c.dom.Node;

public final class ImagePage extends TourPanel {

  private XmlDocument xml;

  private List items;

  /**
   * Zero-based position of this page's node in items.
   */
  private int index;

  private String baseUrl;

  private JLabel imageLabel = new JLabel();

  public ImagePage(MainView client, String baseUrl,XmlDocument xml,List items,int index) {
    super(client);
    this.setBackground(new Color(255, 255, 255));
    this.setLayout(new BorderLayout());
    this.add(imageLabel,BorderLayout.CENTER); 
    this.baseUrl = baseUrl;
    this.items = items;
    this.host = client;
    this.xml = xml;
    this.index = index;
  }/*end ImagePage*/
  
  @Override
  public final void onShow() {
    // The finally block pairs this showPanel call with hidePanel, whether or not the image loads.
    this.host.showPanel(this);
    try{
      // With a base URL ending in "/tours/abc" and a url attribute of "p1.png", the result is
      // ".../tours/abc/p1.png".
      String url = this.baseUrl+"/"+XmlDocument.getAttribute((Node)this.items.get(this.index), "url");
      URL u = new URL(url);
      BufferedImage im = ImageIO.read(u);
      imageLabel.setIcon(new ImageIcon(im));
      this.invalidate();
      imageLabel.repaint();
    }catch(Exception _e){
      
    }finally{
      this.host.hidePanel(this);
      
    }
  } /*end onShow()*/
  
  @Override
  protected final TourPanel getNextPage() {
    return new ImagePage(this.host,this.baseUrl,this.xml,this.items,this.index+1);
  }

  @Override
  protected final boolean canGoBack() {
    // Index 0 is the first page, so back is only offered from the second page onward.
    if(this.index==0) return false;
    return true;
  }

  @Override
  protected final boolean canGoNext() {
    // With three items, pages 0 and 1 can go next and page 2 cannot, so getNextPage is never asked
    // for an index past the list.
    if(this.index < this.items.size()-1) return true;
    return false;
  }

  @Override
  protected final boolean isFinishEnabled() {
    return true;
  }
  
  @Override
  protected final void onFinish() {

  }

  @Override
  protected final String getTitle() {
    return XmlDocument.getAttribute((Node)this.items.get(this.index), "title");
  }

  

}
