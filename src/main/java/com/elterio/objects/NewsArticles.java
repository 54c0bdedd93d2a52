package com.elterio.objects;

import java.io.Serializable;

/**
 * One article of the articles list. Serializable, so it can be passed to the details screen in
 * an Intent.
 */
public class NewsArticles implements Serializable {

	private String title;
	private String content;
	/* Already formatted, "dd MMM yyyy" */
	private String date;
	/* URL of the article's picture */
	private String image;
	private String author;
	private String category;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}
}
