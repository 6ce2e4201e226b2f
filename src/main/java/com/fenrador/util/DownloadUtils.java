/*
 * Saves every non-empty uploaded file in a multipart request to a directory under a random
 * UUID-based name. Only a short alphanumeric extension is kept. Returns one URL per saved file.
 */
package com.fenrador.util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;

import com.fenrador.lang.ServiceException;

/**
 * 保存上传的图片
 */
public class DownloadUtils {

	/**
	 * 把请求中的文件以新文件名(保留扩展名)存入dir, 返回各文件的访问地址 urlPrefix + "/" + 文件名;
	 * 非multipart请求或没有文件时返回空列表
	 */
	public static List<String> uploadPhoto(HttpServletRequest request, String dir, String urlPrefix)
			throws ServiceException {
		List<String> urls = new ArrayList<>();
		if (!(request instanceof MultipartHttpServletRequest)) {
			return urls;
		}
		// The folder is created if needed; the result of mkdirs is not checked, so a failure to
		// create it shows up only when transferTo fails.
		File folder = new File(dir).getAbsoluteFile();
		folder.mkdirs();
		for (List<MultipartFile> files : ((MultipartHttpServletRequest) request).getMultiFileMap().values()) {
			for (MultipartFile file : files) {
				if (file.isEmpty()) {
					continue;
				}
				// String.valueOf turns a null original name into "null", which then gets no
				// extension.
				String original = String.valueOf(file.getOriginalFilename());
				// With no dot, lastIndexOf gives -1 and ext is the whole name, which the equals
				// check rejects; e.g. photo.JPG keeps .JPG, archive.tar.gz keeps .gz and README
				// gets none.
				String ext = original.substring(original.lastIndexOf('.') + 1);
				String name = UUID.randomUUID().toString().replace("-", "")
						+ (ext.matches("[A-Za-z0-9]{1,10}") && !ext.equals(original) ? "." + ext : "");
				try {
					file.transferTo(new File(folder, name).toPath());
				} catch (IOException e) {
					// A failed write stops the whole upload; files already written stay on disk.
					throw new ServiceException("上传失败");
				}
				urls.add(urlPrefix + "/" + name);
			}
		}
		return urls;
	}
}
