${content.contentHTML}
