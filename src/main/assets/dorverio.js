// Called on body load: reports the number of articles (.ArticleTitle) to the app.
function pagefinish() {
    var n = document.getElementsByClassName('ArticleTitle').length;
    if (window.yuewen) {
        window.yuewen.PageFinish(n);
    }
}

// Called by the app (IssueMuLuActivity) to move to the element with the given id.
function gotohash(id) {
    var e = document.getElementById(id);
    if (e) {
        e.scrollIntoView();
    }
}
