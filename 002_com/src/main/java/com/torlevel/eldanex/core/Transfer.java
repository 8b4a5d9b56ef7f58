package com.torlevel.eldanex.core;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class Transfer
{
    public final String from;
    public final String to;
    public final String subject;
    public final String sessionId;
    public final String toHost, toPort, toName;
    public final File file;
    public final String fileName;
    public final long size;
    public long offset = 0;
    public byte status;
    public boolean isDownload = false;
    public boolean isPortal = false;
    public boolean isEncrypted = false;
    public boolean isPaused = false;
    public String label, note;
    public boolean lastFile, premium;
    public String correspondentAddress;
    public String localPath,
                  remotePath;
    public final String fromName,
              uniqueKey;
    
    private long startNanos = 0L;
    private long elapsedSeconds = 0;
    private long lastProgressNanos = 0L;
    private long transferred = 0L;
    private long speedSum = 0;
    private double percent = 0;
    private double averageSpeed = 0;
    private double speed = 0;
    private String eta = "0";
    private boolean finished = false;
    private int sampleCount = 0;

    private static long PROGRESS_INTERVAL = TimeUnit.SECONDS.toNanos(6);
    
    public Transfer(
            String from,
            String fromName,
            String to,
            String toHost,
            String subject,
            String toPort,
            String toName,
            File                    file,
            long                    size,
            long                    offset,
            byte                    status,
            boolean                 isEncrypted)
    {
        this.subject = subject;
        this.from = from;
        this.to = to;
        this.toPort = toPort;
        this.toName = toName;
        this.file = file;
        this.fileName = file.getName();
        this.status = status;
        this.size = size;
        this.offset = offset;
        this.sessionId = ClientManager.joinParts(from, fromName, to, toHost, toPort, toName);
        this.uniqueKey = ClientManager.hashParts(from, fromName, to, toHost, toPort, toName);
        this.isEncrypted = isEncrypted;
        this.transferred = offset;
        this.fromName = fromName;
        this.toHost = toHost;
        
        if (status == 22 || status == 23)
        {
            try
            {
                this.localPath = ClientManager.getInstance().getDisplayName(from);
            }
            catch (Exception ex)
            {
                this.localPath = from;
            }
            
            try 
            {
                this.remotePath = ClientManager.getInstance().getDisplayName(ClientManager.getInstance().getUserEmail());
            }
            catch (Exception ex)
            {
                this.remotePath = to;
            }
        }
        else
        {
            try
            {
                this.localPath = ClientManager.getInstance().getDisplayName(ClientManager.getInstance().getUserEmail());
            }
            catch (Exception ex)
            {
                this.localPath = from;
            }
            
            try
            {
                this.remotePath = ClientManager.getInstance().getDisplayName(to);
            }
            catch (Exception ex)
            {
                this.remotePath = to;
            }
        }
    }

    public final void addProgress(long read)
    {
        this.transferred += read;

        if (System.nanoTime() - this.lastProgressNanos >= PROGRESS_INTERVAL)
        {
            this.lastProgressNanos = System.nanoTime();
            this.updateSpeed();
            ClientManager.getInstance().fireEvent(EventType.XFERPROGRESSCHANGED, this);
        }
    }
  
    public final void start()
    {
        this.startNanos = this.lastProgressNanos = System.nanoTime();
    }

    public final void finish()
    {
        this.finished = true;
        this.updateSpeed();
        this.getPercent();
        this.getEta();

        if(!(this.transferred >= this.size && this.transferred <= this.size))
        {
            if((this.status == 22 && (this.transferred > this.size || this.transferred == 0)) && !this.isDownload)
            {
                this.file.delete();
            }
            this.status = 27;
            ClientManager.getInstance().fireEvent(EventType.XFERPROGRESSCHANGED, this);
            
            throw new RuntimeException("Xfer failed:" + this.toString());
        }

        ClientManager.getInstance().fireEvent(EventType.XFERPROGRESSCHANGED, this);
    }
    
    private void updateSpeed()
    {
        try
        {
            this.elapsedSeconds = TimeUnit.NANOSECONDS.toSeconds(System.nanoTime() - this.startNanos);
            this.speed = (this.transferred - this.offset) / this.elapsedSeconds;
        }
        catch (Throwable tex)
        {
            this.speed = 0.0;
        }
        
        try
        {
            this.speedSum += this.speed;
            this.sampleCount++;
            this.averageSpeed = this.speedSum / this.sampleCount;
        }
        catch (Throwable tex)
        {
            this.averageSpeed = 0.0;
        }
    }
    
    public final long getTransferred()
    {
        return this.transferred;
    }

    public final double getSpeedKbps()
    {
        return this.speed / 1024 * 8;
    }
    
    public final double getAverageSpeedKbps()
    {
        return this.averageSpeed / 1024 * 8;
    }
    
    public final double getPercent()
    {
        try
        {
            if (this.transferred == this.size)
            {
                this.percent = 100.0;
            }
            else
            {
                this.percent = (100.0 * (double) this.transferred) / (double) this.size;
            }
        }
        catch(Throwable ex)
        {
            //do nothing
        }
        return this.percent;
    }
    
    public final String getEta()
    {
        if(this.finished)
        {
            this.eta = "0";
            return this.eta;
        }
        
        try
        {
            if (this.elapsedSeconds == 0)
            {
                this.eta = "0";
                return this.eta;
            }
            else if (this.transferred >= this.size)
            {
                return this.eta;
            }
            else
            {
                double eta = (double) (this.size - this.transferred) / this.speed;

                if (eta <= 0.0)
                {
                    return this.eta;
                }

                int seconds1 = (int) (eta % 60.00);
                int minutes1 = (int) (eta % 3600) / 60;
                int hours1 = (int) (eta / 3600.00);

                this.eta = (hours1 > 0 ? hours1 + "h " : "") + (minutes1 > 0 ? minutes1 + "m " : "")
                        + (seconds1 > 0 ? seconds1 + "s" : "");

                return this.eta;
            }
        }
        catch(Throwable th)
        {
            return "?";
        }
    }

    public final double getElapsedSeconds()
    {
        return this.elapsedSeconds;
    }
    
    @Override
    public int hashCode()
    {
        return this.uniqueKey.hashCode();
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj instanceof Transfer)
        {
            Transfer tmp = Transfer.class.cast(obj);
            return this.uniqueKey.equalsIgnoreCase(tmp.uniqueKey);
        }
        else
            return super.equals(obj);
    }

    @Override
    public String toString()
    {
        return "from:" + this.from + "/" + this.fromName + ", to:" + this.to + "/" + this.toHost + ", sub:" + this.subject + ", file:" + this.fileName + ", bw:" + this.speed + "/" + this.averageSpeed + ", %" + this.getPercent() + ", eta:" + this.getEta() + ", offset:" + this.offset + ", xfered:" + this.transferred + " of " + this.size + ", iswp:" + this.isPortal + ", iswd:" + this.isDownload + ", isenc:" + this.isEncrypted + ", tt:" + this.elapsedSeconds;
    }
}
