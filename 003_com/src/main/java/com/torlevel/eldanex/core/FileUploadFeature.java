package com.torlevel.eldanex.core;

/**
 * Licence features of the web drop (file upload) group.
 */
public enum FileUploadFeature {
	FileUpload_SetOver2GBLimit, FileUpload_WidgetCount, FileUpload_EmbedCode, FileUpload_ShowEmail, FileUpload_ShowComment, FileUpload_Password, FileUpload_CombineUploads;
}
