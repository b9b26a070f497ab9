/*
 * Action holding the settings of a network throughput test: download and upload buffer sizes as
 * strings, file sizes and parallel stream count as ints, a transport protocol and a measurement
 * server. Besides getters and setters it can be written to and rebuilt from a Parcel and compared
 * by value; the only constructor declared here reads a Parcel.
 */
package com.ericsson.mbbmeasurement.testcampaign.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public class NetworkAction extends TestCampaignActionConfiguration implements Parcelable {

    /**
     * Kept as text, unlike the int file sizes; this class does no parsing, so their format is
     * whatever the JSON or parcel supplied.
     */
    private String downloadBufferSize;
    private int downloadFileSize;
    private String uploadBufferSize;
    private int uploadFileSize;
    private int parallelStreams;
    private String transportProtocol;
    private String measurementServer;

    /**
     * Reads the shared fields, then the seven fields in the order writeToParcel writes them,
     * mixing strings and ints; changing one order without the other would put values into the
     * wrong fields.
     */
    protected NetworkAction(Parcel in) {
        super(in);
        downloadBufferSize = in.readString();
        downloadFileSize = in.readInt();
        uploadBufferSize = in.readString();
        uploadFileSize = in.readInt();
        parallelStreams = in.readInt();
        transportProtocol = in.readString();
        measurementServer = in.readString();
    }

    public static final Creator<NetworkAction> CREATOR = new Creator<NetworkAction>() {
        @Override
        public NetworkAction createFromParcel(Parcel in) {
            return new NetworkAction(in);
        }

        @Override
        public NetworkAction[] newArray(int size) {
            return new NetworkAction[size];
        }
    };

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (null == obj) {
            return false;
        }

        if (NetworkAction.class != obj.getClass()) {
            return false;
        }

        if (!super.equals(obj)) {
            return false;
        }

        NetworkAction that = (NetworkAction) obj;

        return downloadFileSize == that.downloadFileSize && uploadFileSize == that.uploadFileSize && parallelStreams == that.parallelStreams &&
                Objects.equals(downloadBufferSize, that.downloadBufferSize) && Objects.equals(uploadBufferSize, that.uploadBufferSize) &&
                Objects.equals(transportProtocol, that.transportProtocol) && Objects.equals(measurementServer, that.measurementServer);
    }

    public String getDownloadBufferSize() {
        return downloadBufferSize;
    }

    public int getDownloadFileSize() {
        return downloadFileSize;
    }

    public String getMeasurementServer() {
        return measurementServer;
    }

    public int getParallelStreams() {
        return parallelStreams;
    }

    public String getTransportProtocol() {
        return transportProtocol;
    }

    public String getUploadBufferSize() {
        return uploadBufferSize;
    }

    public int getUploadFileSize() {
        return uploadFileSize;
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), downloadBufferSize, downloadFileSize, uploadBufferSize, uploadFileSize,
                parallelStreams, transportProtocol, measurementServer);
    }

    public void setDownloadBufferSize(String downloadBufferSize) {
        this.downloadBufferSize = downloadBufferSize;
    }

    public void setDownloadFileSize(int downloadFileSize) {
        this.downloadFileSize = downloadFileSize;
    }

    public void setMeasurementServer(String measurementServer) {
        this.measurementServer = measurementServer;
    }

    public void setParallelStreams(int parallelStreams) {
        this.parallelStreams = parallelStreams;
    }

    public void setTransportProtocol(String transportProtocol) {
        this.transportProtocol = transportProtocol;
    }

    public void setUploadBufferSize(String uploadBufferSize) {
        this.uploadBufferSize = uploadBufferSize;
    }

    public void setUploadFileSize(int uploadFileSize) {
        this.uploadFileSize = uploadFileSize;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(downloadBufferSize);
        dest.writeInt(downloadFileSize);
        dest.writeString(uploadBufferSize);
        dest.writeInt(uploadFileSize);
        dest.writeInt(parallelStreams);
        dest.writeString(transportProtocol);
        dest.writeString(measurementServer);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
