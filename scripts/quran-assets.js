/*
 * Turns the npm package quran-json (CC BY 4.0) into the assets that Data reads: surahs.txt
 * (number|Arabic|transliteration|ayahCount), quran.txt and tr_<code>.txt (one ayah a line, a line
 * "#" after each surah). Run by the Maven build before aapt packs src/main/assets.
 */
const fs = require('fs');
const path = require('path');
const dist = path.join(__dirname, '..', 'node_modules', 'quran-json', 'dist');
const out = path.join(__dirname, '..', 'src', 'main', 'assets');
const read = (name) => JSON.parse(fs.readFileSync(path.join(dist, name), 'utf8'));
const flat = (s) => s.replace(/\s+/g, ' ').trim();

fs.mkdirSync(out, { recursive: true });
const quran = read('quran.json');
fs.writeFileSync(path.join(out, 'surahs.txt'),
  quran.map((s) => [s.id, s.name, s.transliteration, s.total_verses].join('|')).join('\n') + '\n');
const blocks = (surahs, field) =>
  surahs.map((s) => s.verses.map((v) => flat(v[field])).join('\n') + '\n#\n').join('');
fs.writeFileSync(path.join(out, 'quran.txt'), blocks(quran, 'text'));
for (const code of ['fr', 'en', 'es', 'tr', 'ur', 'id']) {
  fs.writeFileSync(path.join(out, 'tr_' + code + '.txt'), blocks(read('quran_' + code + '.json'), 'translation'));
}
